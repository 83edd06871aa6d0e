/*
 * Keeps a de-duplicated list of visited URLs in memory and saves it in a private app file. read()
 * must run first, because it creates the list that addUrl, size, write and getArrayAdapter use.
 */
package com.pribevex.webintent;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * History class encapsulates storing/retrieving a history of URLs that were
 * visited.
 * 
 */
public class History {
	private static final String FILENAME = "history.dat";
	private static final int VERSION = 1;

	private Context ctx;
	private ArrayList<String> list;

	public History(Context ctx) {
		this.ctx = ctx;
	}

	public ArrayAdapter<String> getArrayAdapter() {
		return new ArrayAdapter<String>(ctx,
				android.R.layout.simple_dropdown_item_1line, list);
	}

	public void addUrl(String url) {
		if (!list.contains(url)) {
			list.add(url);
		}
	}

	public int size() {
		return list.size();
	}

	/**
	 * The file holds a version int, a count int, then that many UTF strings. A missing or short
	 * file leaves the list with whatever was read, possibly empty.
	 */
	public void read() {
		list = new ArrayList<String>();
		try (DataInputStream dis = new DataInputStream(ctx
					.openFileInput(FILENAME))) {
			// Skip the version header
			dis.readInt();
			for (int i = dis.readInt(); i > 0; i--) {
				list.add(dis.readUTF());
			}
		} catch (IOException e) {
			// Ignore all
		}
	}

	public void write() {
		try (DataOutputStream dos = new DataOutputStream(ctx.openFileOutput(
					FILENAME, Context.MODE_PRIVATE))) {
			dos.writeInt(VERSION);

			dos.writeInt(list.size());
			for (String s : list) {
				dos.writeUTF(s);
			}
		} catch (IOException e) {
			// Ignore all
		}
	}
}
