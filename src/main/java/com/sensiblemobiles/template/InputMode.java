package com.sensiblemobiles.template;

/**
 * Touch mode: off until the first tap.
 */
public class InputMode {
	public static boolean touchEnabled = false;
}
