/*
 * Stand-in for the iFlytek speech SDK: a synthesis error. The stand-in's speech never fails, so
 * its listeners get null.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
