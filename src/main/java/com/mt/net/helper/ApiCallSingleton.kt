/*
 * Declares a singleton object in the helper package that has no members, state or behavior.
 */
package com.mt.net.helper

object ApiCallSingleton {
}
