/*
 * Password display transformation that wraps the typed text in a CharSequence view. That view
 * reports the source's length but shows 'X' in the leading positions.
 */
package app.core;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public final class PasswordMasker extends PasswordTransformationMethod {

  // return masked string aginst plain string
  @Override
  public CharSequence getTransformation(final CharSequence source, final View view) {
    return new MaskedSequence(source);
  }

  public final class MaskedSequence implements CharSequence {
    public final CharSequence source;

    public MaskedSequence(final CharSequence source) {
      this.source = source;
    }

    // masks the first eight characters with 'X'
    @Override
    public char charAt(final int index) {

      char maskedCharacter;
      // Indices 0 through 7 are masked. For example, "secret123" reads as "XXXXXXXX3", and text of
      // eight characters or fewer is all 'X'.
      if (index <= 7) {
        maskedCharacter = 'X';
      } else {
        maskedCharacter = source.charAt(index);
      }
      return maskedCharacter;
    }

    @Override
    public int length() {
      // The length matches the source, so the masked text has as many characters as the typed
      // text.
      return source.length();
    }

    @Override
    public CharSequence subSequence(final int start, final int end) {
      CharSequence unmaskedSequence;
      unmaskedSequence = source.subSequence(start, end);
      return unmaskedSequence;
    }
  }
}
