package com.tqltech.tqlpencomm.bean;

/**
 * A plain stand-in for the vendor's smart-pen SDK, which can't be had: one dot a pen reports. The
 * pen device is not rebuilt, so no dot ever arrives; the code only passes the type on.
 */
public class Dot {
}
