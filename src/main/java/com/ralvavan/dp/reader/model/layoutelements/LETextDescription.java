package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;

/**
 * A text (HTML fragment) with its style. The HTML page around it has the placeholders the text
 * element fills: viewport, CSS, body style and body text.
 */
public class LETextDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	private static final String HTML_TEMPLATE = "<html><head>--afdpaddviewport--<style type=\"text/css\">--adfptextstylecss--</style></head>"
			+ "<body style=\"--afdpbodystyle--\">--afdpbodytext--</body></html>";

	private String _content = "";
	private TextStyle _textStyle;

	public TextStyle getTextStyle()
	{
		return _textStyle;
	}

	public String getHTMLContentWithStyle()
	{
		return HTML_TEMPLATE;
	}

	/**
	 * @return the text in a block that takes the inline style (placeholder --adfptextstylehtml--).
	 */
	public String getContentText()
	{
		return "<div --adfptextstylehtml-->" + _content + "</div>";
	}

	public String getBrutContent()
	{
		return _content;
	}
}
