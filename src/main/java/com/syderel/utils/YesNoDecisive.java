/*
 * Callback for AndroUI dialogs: actionYes for the positive button, actionNo for the negative.
 */
package com.syderel.utils;

public interface YesNoDecisive 
{
	public abstract void actionNo();
	public abstract void actionYes();

}
