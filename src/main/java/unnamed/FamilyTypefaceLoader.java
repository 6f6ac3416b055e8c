/*
 * Lets the AndroidX API 26 typeface helper build a Typeface from a single font family through
 * reflection on Typeface's non-public createFromFamiliesWithDefault. The overridden lookup
 * supplies the Method, which the factory override then calls on a one-slot array. The base class's
 * mFontFamily and mCreateFromFamiliesWithDefault fields carry the values between the two.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FamilyTypefaceLoader extends androidx.core.graphics.TypefaceCompatApi26Impl {
   @Override
   protected Typeface createFromFamiliesWithDefault(Object family) {
      try {
         // The reflected method takes an array of the runtime family class rather than Object[],
         // so the array is built with that component type.
         Object families = Array.newInstance(this.mFontFamily, 1);
         Array.set(families, 0, family);
         return (Typeface)this.mCreateFromFamiliesWithDefault.invoke(null, families, "sans-serif", -1, -1);
      } catch (IllegalAccessException | InvocationTargetException e) {
         // Reflection failures are rethrown unchecked.
         throw new RuntimeException(e);
      }
   }

   @Override
   protected Method obtainCreateFromFamiliesWithDefaultMethod(Class<?> familyClass) throws NoSuchMethodException {
      Class<Typeface> typefaceClass = Typeface.class;
      // The parameter type is the array class of familyClass, taken here from a throwaway
      // one-element array.
      Object families = Array.newInstance(familyClass, 1);
      Method factoryMethod = typefaceClass.getDeclaredMethod("createFromFamiliesWithDefault", families.getClass(), String.class, Integer.TYPE, Integer.TYPE);
      factoryMethod.setAccessible(true);
      return factoryMethod;
   }
}
