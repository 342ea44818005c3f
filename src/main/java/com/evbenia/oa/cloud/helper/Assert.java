package com.evbenia.oa.cloud.helper;

/**
 * Assertion utility class that assists in validating arguments.
 */
public final class Assert {

  /**
   * Assert that an object is not {@code null}.
   *
   * @param object the object to check
   * @param message the exception message to use if the assertion fails
   * @throws IllegalArgumentException if the object is {@code null}
   */
  public static final void notNull(Object object, String message) {
    // Validate.notNull decides what counts as missing.
    if (!Validate.notNull(object)) {
      throw new IllegalArgumentException(message);
    }
  }
}
