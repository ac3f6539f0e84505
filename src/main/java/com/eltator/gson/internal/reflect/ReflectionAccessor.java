package com.eltator.gson.internal.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Makes fields, methods and constructors accessible; the base of {@link PreJava9ReflectionAccessor}.
 */
public abstract class ReflectionAccessor {

  /**
   * Changes the accessible flag of ao in place; nothing is returned.
   */
  public abstract void makeAccessible(AccessibleObject ao);
}
