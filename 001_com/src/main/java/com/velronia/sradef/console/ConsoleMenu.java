/*
 * A console loop that administers the shared UserManager store. main prints the users file path,
 * then calls handleCommand repeatedly until it returns false. Each call prints a menu whose shape
 * depends on whether the store is encrypted, reads one command, and runs one branch: add a user,
 * change a password, list users, preview a file, switch encryption on or off, list roles or add a
 * role. Branches that modify the store call save() right after the change, so it is written out
 * before the next prompt.
 */
package com.velronia.sradef.console;

import com.velronia.sradef.model.UserManager;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.FileUtils2;
import com.velronia.errors.AppException;

import java.util.List;

public class ConsoleMenu {
	/**
	 * Returns false to stop the main loop, which happens on the exit command or on a non-numeric
	 * level in the add-user branch. Every other path returns true, including an unrecognized
	 * command.
	 */
	private boolean handleCommand()
	{
		// Read once for the menu only; the user listing below queries isEncrypted() again for each
		// user.
		boolean isEncr = store.isEncrypted();

		System.out.println(unnamed.L.m(""));
		System.out.println(unnamed.L.m(""));
		System.out.println(unnamed.L.m(""));
		System.out.println(unnamed.L.m(""));
		
		// An encrypted store shows three extra menu lines where a plain store shows one.
		if (isEncr) {
			System.out.println(unnamed.L.m(""));  
			System.out.println(unnamed.L.m(""));  
			System.out.println(unnamed.L.m(""));
		} else
			System.out.println(unnamed.L.m(""));
		
		System.out.println(unnamed.L.m(""));
		

		String cmd = FileUtils2.readInput(unnamed.L.m(""), unnamed.L.m(""));

		if (cmd.equals(unnamed.L.m("")))
			return false;

		if (cmd.equals(""))
		{
			String user = FileUtils2.readInput(unnamed.L.m(""), "");
			String pswrd = FileUtils2.readInput(unnamed.L.m(""), "");
			String ips = FileUtils2.readInput(unnamed.L.m(""), "");
			// -1 is only a placeholder: if parsing fails the method returns before addUser, so -1
			// never reaches the store.
			int level = -1;
			try {
				String st = FileUtils2.readInput(unnamed.L.m(""), "");
				level = Integer.parseInt(st);
			} catch (NumberFormatException nfe) {
				System.err.println(unnamed.L.m(""));
				// This ends the whole program, not just this command; for example, a level of
				// "abc" throws NumberFormatException and main's loop exits.
				return false;
			}

			store.addUser(user, pswrd, ips, level);
			store.save();
		}
		else if (cmd.equals(unnamed.L.m("")))
		{
			String user = FileUtils2.readInput(unnamed.L.m(""), "");
			String oldp = FileUtils2.readInput(unnamed.L.m(""), "");
			String newp = FileUtils2.readInput(unnamed.L.m(""), "");
			// The store is saved only when changePassword reports success, so a rejected change
			// leaves the saved file as it was.
			if (store.changePassword(user, oldp, newp))
			{
				System.out.println(unnamed.L.m(""));
				store.save();
			}
			else
				System.out.println(unnamed.L.m(""));
		} 
		else if (cmd.equals(unnamed.L.m(""))) {
			String[] tmp = store.getUserNames();
			// A null name array is reported and treated like an empty store; the loop keeps
			// running.
			if (tmp == null) {
				System.out.println(unnamed.L.m(""));
				return true;
			}
			System.out.println(unnamed.L.m("") + tmp.length + unnamed.L.m(""));
			
			for (int i=0; i<tmp.length; i++){
				String line = tmp[i] + unnamed.L.m("") + store.getUserLevel(tmp[i]) + unnamed.L.m("") + store.getUserAllowedIP(tmp[i]) + unnamed.L.m("");
				
				// Role names are appended only for an encrypted store; each list element is cast
				// to RoleEntry, so any other element type throws ClassCastException.
				if (store.isEncrypted()){
					List l = store.getRolesForUser(tmp[i]);
					line += unnamed.L.m(""); 
					for (int k=0; k< l.size(); k++)
						line += ((RoleEntry)l.get(k)).getRoleName() + unnamed.L.m(""); 
				}
				
				System.out.println(line);
			}
			
			System.out.println("");
		}
		else if (cmd.equals(unnamed.L.m("")))
		{
			String fil = FileUtils2.readInput(unnamed.L.m(""), "");
			System.out.println("");
						
			// Files with the encryptor's extension are first read as full text. If readText throws
			// AppException, or the extension does not match, preview(fil, 32) is printed instead.
			if (fil.endsWith(FileEncryptor2.extension))
			{
				try {
					System.out.println(unnamed.L.m("") + FileUtils2.readText(fil));
				} catch (AppException ae) {
					System.out.println(unnamed.L.m("") + FileUtils2.preview(fil, 32));
				}
			}
			else
				System.out.println(unnamed.L.m("") + FileUtils2.preview(fil, 32));
			
			System.out.println("");
			System.out.println("");
		}
		else if (cmd.equals(unnamed.L.m(""))) {
			store.setEncrypted(true);
			// The public role is ensured before saving, so the saved encrypted store already
			// contains it.
			store.ensurePublicRole();
			store.save();
			System.out.println(unnamed.L.m(""));
		}
		else if (cmd.equals(unnamed.L.m(""))) {
			// Turning encryption off saves without touching roles.
			store.setEncrypted(false);
			store.save();
			System.out.println(unnamed.L.m(""));
		}
		else if (cmd.equals(unnamed.L.m(""))) {
			List l = store.listRoleNames();
			for (int i=0; i<l.size(); i++)
				System.out.println((String)l.get(i));
			return true;
		}
		else if (cmd.equals(unnamed.L.m(""))) {
			String roleName = FileUtils2.readInput(unnamed.L.m(""), "");
			String level = FileUtils2.readInput(unnamed.L.m(""), "");
			// A blank name or a level that fails isInteger skips the role without a message and
			// keeps the loop running. The add-user branch differs: a bad level there stops the
			// program.
			if (roleName.length() > 0 && FileUtils2.isInteger(level))
			{
				store.addRole(roleName, Integer.parseInt(level));
				store.save();
			}
		}	

		return true;
	}	
	
	public static void main(String[] args) {
		ConsoleMenu cp = new ConsoleMenu();
		System.out.println(unnamed.L.m("") + cp.store.getUsersFilePath());
		System.out.println(unnamed.L.m(""));
		System.out.println(unnamed.L.m(""));
		while (cp.handleCommand()){
			System.out.println(unnamed.L.m(""));
		}
	}

	/**
	 * Set when the instance is constructed, so main can read getUsersFilePath() right after new
	 * ConsoleMenu().
	 */
	private UserManager store = UserManager.getInstance();
}
