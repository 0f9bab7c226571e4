/*
 * Declares an empty model class with no fields or methods.
 */
package com.syvolin.cloud.e911.model;

public class AddressSuggestion {
}
