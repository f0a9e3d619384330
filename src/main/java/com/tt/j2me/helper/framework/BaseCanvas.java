/*
 * Abstract Canvas with no members of its own; subclasses supply all painting and input.
 */
package com.tt.j2me.helper.framework;

import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas
    extends Canvas
{
}
