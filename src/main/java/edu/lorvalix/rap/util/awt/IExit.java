package edu.lorvalix.rap.util.awt;

/**
Sometimes it's useful to be able to ask an application to exit, since this
function may have side effects (e.g. remove temporary files, prompt the 
user to save changes, etc.).
*/
public interface IExit
{
	/**
	Implement this to tell the program to exit.

	It is likely that implementers will have to prompt the user whether to
	save any changes and bring up a Dialog confirming the action.
	*/
	public void exit();
}
