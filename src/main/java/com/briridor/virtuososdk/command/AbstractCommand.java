/*
 * Base for commands: init keeps the application context and the authority, then returns the
 * command so execute can follow in one chain.
 */
package com.briridor.virtuososdk.command;

import android.content.Context;

public abstract class AbstractCommand implements ICommand {
	
	protected Context context;
	protected String authority;
	
	@Override
	public ICommand init(Context context, String authority) {
		this.context = context.getApplicationContext();
		this.authority = authority;
		return this;
	}
	
	@Override
	abstract public void execute();
	
}
