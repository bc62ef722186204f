package com.zaldelix.zframework.font;

/**
 * The "fontGeneratorFactory" service of the engine.
 */
public class ZFontGeneratorFactory
{
}
