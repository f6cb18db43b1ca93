/*
 * Runs an interactive console loop that administers the user configuration held by the UserManager
 * singleton. main prints a header with the config path, then calls processCommand repeatedly until
 * it returns false. processCommand prints a menu, reads one command and dispatches it: adding or
 * updating users, listing users with their level, allowed IP and roles, showing a file's contents,
 * switching roles on or off, and listing or adding roles. Changes that succeed are persisted with
 * saveConfig.
 */
package com.velronia.sradef.cli;

import com.velronia.sradef.config.UserManager;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileCipher2;
import com.velronia.util.FileUtils2;

import java.util.List;

public class ConsoleMenu {

	/**
	 * Singleton obtained in the constructor; every command reads and writes user state through it.
	 */
	private UserManager session;

	public ConsoleMenu() {
		super();
		session   = UserManager.getInstance();
	}
	
	public static void main(String[] args) {
		
		ConsoleMenu menu = new ConsoleMenu();

		System.out.println(unnamed.A.j("") + menu.session.getConfigPath());
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		// processCommand returns false only for the exit command or an unparsable level, and
		// either one ends the program.
		while(menu.processCommand()){
			System.out.println(unnamed.A.j(""));
		}

	}

	private boolean processCommand() {
		// Read once to choose which menu lines to print; the listing branch checks it again for
		// each user.
		boolean roles = session.isRolesEnabled();
		
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		if(roles) {
			System.out.println(unnamed.A.j(""));
			System.out.println(unnamed.A.j(""));
			System.out.println(unnamed.A.j(""));
		}else
			System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		
		String cmd = FileUtils2.readInput(unnamed.A.j(""),unnamed.A.j(""));

		if(cmd.equals(unnamed.A.j("")))
			return false;
		else if(cmd.equals("")) {
			String n = FileUtils2.readInput(unnamed.A.j(""), "");
			String u = FileUtils2.readInput(unnamed.A.j(""), "");
			String p = FileUtils2.readInput(unnamed.A.j(""), "");
			int level = 0;
			// A non-numeric level aborts without adding the user and, by returning false, also
			// ends the menu loop.
			try { 
				level = Integer.parseInt(FileUtils2.readInput(unnamed.A.j(""), ""));
			}catch(NumberFormatException e) {
				System.err.println(unnamed.A.j(""));
				return false;
			}
			session.addUser(n, u, p, level);
			session.saveConfig();

		}else if(cmd.equals(unnamed.A.j(""))) {
			String n = FileUtils2.readInput(unnamed.A.j(""), "");
			String u = FileUtils2.readInput(unnamed.A.j(""), "");
			String p = FileUtils2.readInput(unnamed.A.j(""), "");
			// The config is saved only when updateUser reports success.
			if(session.updateUser(n, u, p)) {
				System.out.println(unnamed.A.j(""));
				session.saveConfig();
			}else
				System.out.println(unnamed.A.j(""));
		}else if(cmd.equals(unnamed.A.j(""))) {
			String s[] = session.getUserNames();
			// A null array is treated as having no users; otherwise the count is printed before
			// one line per user.
			if(s == null) {
				System.out.println(unnamed.A.j(""));
			}else {
				System.out.println(new StringBuilder().append(unnamed.A.j("")).append(s.length).append(unnamed.A.j("")).toString());
				for(int i=0; i<s.length; i++) {
					String ret = s[i] + unnamed.A.j("") + session.getLevel(s[i]) + unnamed.A.j("") + session.getAllowedIP(s[i]) + unnamed.A.j("");
				
					// Add Roles
					if(session.isRolesEnabled()) {
						List roleList = session.getRolesForUser(s[i]);
						ret+= unnamed.A.j("");
						// The raw list is cast element by element, so each entry must be a
						// RoleRecord; only its depth is shown.
						for(int j=0; j<roleList.size(); j++) {
							ret+= ((RoleRecord)roleList.get(j)).getDepth() + unnamed.A.j("");
						}
					}
					
					System.out.println(ret);
				}
				System.out.println("");
			}
		}else if(cmd.equals(unnamed.A.j(""))) {
			String path = FileUtils2.readInput(unnamed.A.j(""), "");
			System.out.println("");
			
			// Paths with the cipher suffix are decoded first; if decoding throws
			// ErrorCodeException, the output falls back to the same preview with limit 32 used for
			// other paths.
			if(path.endsWith(FileCipher2.suffix)) {
				try {
					System.out.println(new StringBuilder(unnamed.A.j("")).append(FileUtils2.readEncoded(path)).toString());
				}catch(ErrorCodeException e) {
					System.out.println(new StringBuilder().append(unnamed.A.j("")).append(FileUtils2.preview(path,32)).toString());
				}
			}else {
				System.out.println(new StringBuilder().append(unnamed.A.j("")).append(FileUtils2.preview(path,32)).toString());
			}
			System.out.println("");
			System.out.println("");
		}else if(cmd.equals(unnamed.A.j(""))) {
			// Default roles are assigned after enabling and before saving, so the saved config
			// holds both.
			session.setRolesEnabled(true);
			session.assignDefaultRoles();
			session.saveConfig();
			System.out.println(unnamed.A.j(""));
		}else if(cmd.equals(unnamed.A.j(""))) {
			session.setRolesEnabled(false);
			session.saveConfig();
			System.out.println(unnamed.A.j(""));
		}else if(cmd.equals(unnamed.A.j(""))) {
			List roleRecords = session.getRoleDescriptions();
			for(int i=0; i<roleRecords.size(); i++) {
				System.out.println((String)roleRecords.get(i));
			}
		}else if(cmd.equals(unnamed.A.j(""))) {
			String desc = FileUtils2.readInput(unnamed.A.j(""), "");
			String depth = FileUtils2.readInput(unnamed.A.j(""), "");
			// The role is added and saved only with a non-empty description and a numeric depth;
			// otherwise the input is dropped without any message.
			if(desc.length() > 0) {
				if(FileUtils2.isNumeric(depth)) {
					session.addRole(desc, Integer.parseInt(depth));
					session.saveConfig();
				}
			}
		}
		
		return true;
	}

}
