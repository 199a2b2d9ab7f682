/*
 * Empty abstract class with no members or behavior.
 */
package com.velteren.callerscreen.activity;

public abstract class TemplatesActivityBaseB {}
