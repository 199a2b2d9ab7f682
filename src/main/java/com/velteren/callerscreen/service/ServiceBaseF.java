/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.velteren.callerscreen.service;

public abstract class ServiceBaseF {

}
