/*
 * Mutable holder for one line of message text plus the font, color, title flag and relative size
 * used to present it; the constructor sets every field and each accessor reads or replaces one
 * field directly.
 */
package edu.lorvalix.rap.jade.view;

import java.awt.Color;
import java.awt.Font;

public class MsgLine {

	private String _text;
	private Font _font;
	private Color _color;
	private boolean _title = false;
	/**
	 * Stored exactly as given, with no range check.
	 */
	private int _relSize;


	public MsgLine(String text, Font font, Color color, boolean title, 
		int relSize) {
		
		_text = text;
		_font = font;
		_color = color;
		_title = title;
		_relSize = relSize;
	}

	
	/** Get Methods */
	public String getText() {
		return _text;
	}
	
	public Font getFont() {
		return _font;
	}
	
	public Color getColor() {
		return _color;
	}
	
	public boolean isTitle() {
		return _title;
	}
	
	public int getRelSize() {
		return _relSize;
	}
	

	
	/** Set Methods */
	public void setText(String text) {
		_text = text;
	}
	
	public void setFont(Font font) {
		_font = font;
	}
	
	public void setColor(Color color) {
		_color = color;
	}
	
	public void setTitle(boolean title) {
		_title = title;
	}
	
	public void setRelSize(int relSize) {
		_relSize = relSize;
	}
	
}
