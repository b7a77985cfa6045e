package com.talvetix.location.service;

public final class R {

	private R() {
	}
}
