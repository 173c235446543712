/*
 * An empty marker type whose class alone carries the meaning.
 */
package com.evrovan.teemo.r1.service;

public class StopMessage {
}
