package com.ralvavan.xml.screen;

/**
 * A device a comic is laid out for (a &lt;device&gt; element of screen.xml).
 */
public class AveDevice
{
}
