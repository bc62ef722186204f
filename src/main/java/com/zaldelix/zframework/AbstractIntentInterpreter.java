/*
 * Declares an abstract type with no members.
 */
package com.zaldelix.zframework;

public abstract class AbstractIntentInterpreter
{
}
