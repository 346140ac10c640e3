/*
 * Declares an empty class whose single method tt does nothing.
 */
package com.f321.shop.config;

public class Test {
	public void tt(){
	}
}
