package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Sizes for the screen, scaled images and wrapped text.
 */
public class ImageUtil {

	public static int percent(int value, int percent) {
		return value * percent / 100;
	}

	/**
	 * Nearest neighbour scaling that keeps the alpha channel.
	 */
	public static Image resize(Image image, int width, int height) {
		int sourceWidth = image.getWidth();
		int sourceHeight = image.getHeight();
		int[] source = new int[sourceWidth * sourceHeight];
		image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
		int[] target = new int[width * height];
		for (int y = 0; y < height; y++) {
			int sourceRow = y * sourceHeight / height * sourceWidth;
			for (int x = 0; x < width; x++) {
				target[y * width + x] = source[sourceRow + x * sourceWidth / width];
			}
		}
		return Image.createRGBImage(target, width, height, true);
	}

	/**
	 * Splits the text at spaces into lines no wider than width. A word wider than width stands
	 * on a line of its own.
	 */
	public static String[] wrapText(String text, Font font, int width) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			String longer = line.length() == 0 ? word : line + " " + word;
			if (line.length() > 0 && font.stringWidth(longer) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = longer;
			}
			start = end + 1;
		}
		if (line.length() > 0) {
			lines.addElement(line);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
