package com.torteren.libphone.internal;

import com.google.i18n.phonenumbers.Phonemetadata;

/**
 * An API for performing the matching functions that we need for handling phone numbers in
 * PhoneNumberUtil.
 */
public interface MatcherApi {
  /**
   * Whether the national number string passes the pattern matching.
   *
   * @param nationalNumber the normalized string representation of the national (significant)
   * number to test
   * @param numberDesc the description of the phone number to test against
   * @param allowPrefixMatch whether or not to to succeed if the given string starts with the
   * pattern defined in {@code numberDesc}.
   * @return true if the number passes the matching regex, false otherwise.
   */
  boolean matchNationalNumber(CharSequence nationalNumber,
      Phonemetadata.PhoneNumberDesc numberDesc, boolean allowPrefixMatch);
}
