package com.briridor.virtuososdk.command;

import android.content.Context;

/**
 * A command is built, then given a context and authority through init, then run with execute.
 */
public interface ICommand {
	
	/**
	 * Initialize the <code>ICommand</code> with the context and the authority of the sdk client.
	 * @param context A valid context used for completing the requested operation.
	 * @param authority The client authority used in accessing the SDK data.
	 * @return the initialized command object
	 */
	ICommand init(Context context, String authority);
	
	/**
	 * Execute the command.
	 */
	void execute();
}
