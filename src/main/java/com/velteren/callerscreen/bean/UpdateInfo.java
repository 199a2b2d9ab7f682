/*
 * Empty bean class that declares no fields, constructors or methods.
 */
package com.velteren.callerscreen.bean;

public class UpdateInfo {
}
