package com.torteren.libphone.internal;

import com.google.i18n.phonenumbers.Phonemetadata;
import com.google.i18n.phonenumbers.internal.RegexCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A RegEx based implementation of {@link MatcherApi}, using {@link java.util.regex.Pattern} to
 * perform phone number matching.
 */
public final class RegexBasedMatcher implements MatcherApi {
  /**
   * Each matcher gets its own cache, built with a size of 100, so every create() call starts with
   * an empty cache.
   */
  private final RegexCache regexCache = new RegexCache(100);

  private RegexBasedMatcher() {}

  public static MatcherApi create() {
    return new RegexBasedMatcher();
  }

  /**
   * Returns whether the whole text matches the pattern, or only its start when prefix matches
   * are allowed.
   */
  private static boolean match(
      CharSequence text, Pattern pattern, boolean allowPrefixMatch) {
    Matcher matcher = pattern.matcher(text);
    // If the start of the text fails the pattern, the result is false even when prefix matches are
    // allowed.
    if (!matcher.lookingAt()) {
      return false;
    }
    // A full match always succeeds. A match of only the start counts just when allowPrefixMatch is
    // set; for example, pattern "12" against "123" passes only then.
    return matcher.matches() ? true : allowPrefixMatch;
  }

  @Override
  public boolean matchNationalNumber(
      CharSequence nationalNumber, Phonemetadata.PhoneNumberDesc numberDesc, boolean allowPrefixMatch) {
    String nationalNumberPattern = numberDesc.getNationalNumberPattern();
    // We don't want to consider it a prefix match when matching non-empty input against an empty
    // pattern
    if (nationalNumberPattern.length() == 0) {
      return false;
    }
    return match(nationalNumber, regexCache.getPatternForRegex(nationalNumberPattern), allowPrefixMatch);
  }
}
