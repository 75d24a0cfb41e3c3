/*
 * An empty class with no fields, constructors of its own or methods.
 */
package com.belvinia.api.exception;

public class ExceptionMessage {

}
