/*
 * Speaks just enough POP3 to test a login. It reads the greeting, then sends USER and then PASS,
 * stopping at the first reply that does not start with +OK. It then sends QUIT and returns whether
 * every reply read was +OK.
 */
package com.ixmevan.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Checks a mailbox's password by logging in to its POP3 server, pop. plus the address's domain,
 * on port 110.
 */
public class EmailValidation {

	public boolean checkEmailByPOP3(String email, String password) {
		String host = "pop." + email.substring(email.indexOf('@') + 1);
		try (Socket socket = new Socket(host, 110)) {
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			// A closed connection makes readLine return null and startsWith throw. That, a read
			// timeout or a failed connect all end in the catch and give false.
			boolean ok = in.readLine().startsWith("+OK");
			if (ok) {
				out.print("USER " + email + "\r\n");
				out.flush();
				ok = in.readLine().startsWith("+OK");
			}
			if (ok) {
				out.print("PASS " + password + "\r\n");
				out.flush();
				ok = in.readLine().startsWith("+OK");
			}
			out.print("QUIT\r\n");
			out.flush();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}
}
