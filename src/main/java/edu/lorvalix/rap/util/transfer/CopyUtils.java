package edu.lorvalix.rap.util.transfer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Contains useful helper methods to be used during copy operations.
 */
public class CopyUtils {

  /**
   * Local param variable is checked for null-ness prior to copying or cloning.
   */
  public static Object copyNullSafe(Copyable orig, CopySettings settings)
    throws Exception {
    if (orig == null) {
      return null;
    } else {
      // Any exception from copy() propagates unchanged.
      return orig.copy(settings);
    }
  }

	/**
	 * Local param variable is checked for null-ness prior to copying or cloning.
	 * Uses reflection. Reflection isn't very fast, so pay attention if used in a
	 * loop within your code.
	 *
	 * @throws RuntimeException if the public clone() method does not exist
	 */
  public static Object cloneNullSafe(Object orig) throws RuntimeException {
		if (orig == null) {
			return null;
		} else {
			try {
				// Only a public clone() is found; Object's own clone() is protected, so classes
				// that don't override it publicly end in the RuntimeException below.
				Method cloneMethod = orig.getClass().getMethod("clone");
				return cloneMethod.invoke(orig);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Public clone method not found on class " +
					orig.getClass());
			} catch (IllegalAccessException e) {
				throw new RuntimeException("Public clone method not found on class " +
					orig.getClass());
			} catch (InvocationTargetException e) {
				// Rethrows the unchecked exception raised inside clone() itself rather than the
				// reflection wrapper; checked exceptions are wrapped with their cause kept.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			}
		}
  }
}
