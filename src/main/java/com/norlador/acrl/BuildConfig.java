package com.norlador.acrl;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
