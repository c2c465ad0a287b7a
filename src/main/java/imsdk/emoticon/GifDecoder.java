/*
 * Parses a GIF stream block by block and renders each image onto a full-canvas ARGB buffer,
 * keeping Bitmaps and millisecond delays in two parallel lists. read drives readHeader and then
 * readContents, which dispatches on each block introducer to readGraphicControlExt or readImage. A
 * control extension's disposal, transparency and delay apply to the next image only, because
 * resetFrame clears them afterwards. Each frame is LZW-decoded into color indices and then
 * composited by setPixels over the previous frame's buffer. I/O failures and end of stream don't
 * throw: they set status and yield zeros, and each stage stops once status is no longer STATUS_OK.
 */
package imsdk.emoticon;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes an animated GIF into full-size ARGB frames with their delays.
 * read returns STATUS_OK (0) on success. With setFirstFrameOnly(true) only the first image is
 * decoded, which is enough for a static preview.
 */
public class GifDecoder
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/** longest LZW code */
	private static final int MAX_STACK_SIZE = 4096;

	private InputStream in;
	/**
	 * Once set away from STATUS_OK it stays that way, and the parse loops end.
	 */
	private int status;

	private int width;
	private int height;
	private boolean gctFlag;
	private int gctSize;
	private int bgIndex;
	private int[] gct;
	private int[] lct;
	/**
	 * The table the current image's indices look up: the image's local table if it has one, else
	 * the global one.
	 */
	private int[] act;
	private int bgColor;

	private boolean interlace;
	/**
	 * Position and size of the current image inside the canvas.
	 */
	private int ix, iy, iw, ih;

	private final byte[] block = new byte[256];
	private int blockSize = 0;

	/** disposal of the previous frame: 0 none, 1 leave, 2 background, 3 previous */
	private int dispose = 0;
	private int lastDispose = 0;
	private boolean transparency = false;
	private int delay = 0;
	private int transIndex;

	private int[] image;
	private int[] lastImage;
	/**
	 * Rectangle of the previous image, filled with background when its disposal is 2.
	 */
	private int lrx, lry, lrw, lrh;
	private int lastBgColor;

	private short[] prefix;
	private byte[] suffix;
	private byte[] pixelStack;
	/**
	 * One color index per pixel of the current image, row by row; reused across images and only
	 * ever grown.
	 */
	private byte[] pixels;

	private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private final ArrayList<Integer> delays = new ArrayList<Integer>();

	private boolean firstFrameOnly = false;
	/** frame that getCurrentFrame returned last */
	private int framePointer = 0;

	public void setFirstFrameOnly(boolean firstFrameOnly)
	{
		this.firstFrameOnly = firstFrameOnly;
	}

	public int getFrameCount()
	{
		return frames.size();
	}

	/**
	 * Delay of frame n in milliseconds, 100 when the file gives none.
	 */
	public int getDelay(int n)
	{
		// Gives -1 for any n outside the decoded frames.
		if (n < 0 || n >= delays.size())
		{
			return -1;
		}
		return delays.get(n).intValue();
	}

	public Bitmap getFrame(int n)
	{
		if (n < 0 || n >= frames.size())
		{
			return null;
		}
		return frames.get(n);
	}

	public Bitmap getFirstFrame()
	{
		return getFrame(0);
	}

	/**
	 * Same as getFirstFrame.
	 */
	public Bitmap getBitmap()
	{
		return getFrame(0);
	}

	/**
	 * Moves on to the next frame (wrapping to the first) and returns it, so calling it once per
	 * frame after getFrame(0) walks the animation in order.
	 */
	public Bitmap getCurrentFrame()
	{
		if (frames.size() == 0)
		{
			return null;
		}
		framePointer = (framePointer + 1) % frames.size();
		return frames.get(framePointer);
	}

	/**
	 * Reads the whole stream and closes it. A null stream gives STATUS_OPEN_ERROR.
	 */
	public int read(InputStream is)
	{
		// The lists are cleared even for a null stream, so a failed read never leaves frames from
		// an earlier one.
		frames.clear();
		delays.clear();
		framePointer = 0;
		status = STATUS_OK;

		if (is == null)
		{
			status = STATUS_OPEN_ERROR;
			return status;
		}

		in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
		// The stream is wrapped in a BufferedInputStream unless it already is one, since parsing
		// mostly reads a byte at a time; the finally closes the caller's stream even if parsing
		// throws.
		try
		{
			readHeader();
			if (status == STATUS_OK)
			{
				readContents();
				// A valid header followed by no image block counts as a format error.
				if (frames.size() == 0)
				{
					status = STATUS_FORMAT_ERROR;
				}
			}
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}

		return status;
	}

	private int readByte()
	{
		int b = 0;
		try
		{
			b = in.read();
			// End of stream becomes a format error and a 0 byte, so callers keep parsing zeros
			// until they check status.
			if (b < 0)
			{
				status = STATUS_FORMAT_ERROR;
				b = 0;
			}
		}
		catch (IOException e)
		{
			status = STATUS_FORMAT_ERROR;
		}
		return b;
	}

	private int readShort()
	{
		// Java evaluates the left operand first, so the first byte is the low one: bytes 0x2C,
		// 0x01 give 0x012C = 300.
		return readByte() | (readByte() << 8);
	}

	/**
	 * Reads one data sub-block into block; returns its size (0 ends a sequence).
	 */
	private int readBlock()
	{
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0)
		{
			try
			{
				// A single read may return fewer bytes than asked, so it loops until the sub-block
				// is full or the stream ends.
				while (n < blockSize)
				{
					int count = in.read(block, n, blockSize - n);
					if (count == -1)
					{
						break;
					}
					n += count;
				}
			}
			catch (IOException e)
			{
			}
			if (n < blockSize)
			{
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	private void skip()
	{
		// Stops at the zero-length terminator sub-block or at the first error.
		do
		{
			readBlock();
		}
		while (blockSize > 0 && status == STATUS_OK);
	}

	private int[] readColorTable(int ncolors)
	{
		// Always 256 entries so any 8-bit index is in range; entries past ncolors stay 0, which
		// setPixels treats as transparent.
		int[] tab = new int[256];
		for (int i = 0; i < ncolors; i++)
		{
			int r = readByte();
			int g = readByte();
			int b = readByte();
			// Alpha is forced to 0xff, so no color read from the file is 0, and 0 can stand for
			// transparency.
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		if (status != STATUS_OK)
		{
			return null;
		}
		return tab;
	}

	private void readHeader()
	{
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++)
		{
			id.append((char) readByte());
		}
		// Only the GIF prefix is checked; the three version bytes are read and ignored.
		if (!id.toString().startsWith("GIF"))
		{
			status = STATUS_FORMAT_ERROR;
			return;
		}

		width = readShort();
		height = readShort();
		int packed = readByte();
		gctFlag = (packed & 0x80) != 0;
		// Table size is 2 to the power (n + 1): low bits 0 give 2 colors, 7 give 256.
		gctSize = 2 << (packed & 7);
		bgIndex = readByte();
		readByte(); // pixel aspect ratio

		if (gctFlag && status == STATUS_OK)
		{
			gct = readColorTable(gctSize);
			bgColor = gct == null ? 0 : gct[bgIndex];
		}
		if (width <= 0 || height <= 0)
		{
			status = STATUS_FORMAT_ERROR;
		}
	}

	private void readContents()
	{
		while (status == STATUS_OK)
		{
			int code = readByte();
			switch (code)
			{
			case 0x2C: // image separator
				readImage();
				// In first-frame mode parsing stops right after the first decoded image, before
				// the trailer, with status still OK.
				if (firstFrameOnly && frames.size() > 0)
				{
					return;
				}
				break;
			case 0x21: // extension
				code = readByte();
				if (code == 0xF9)
				{
					readGraphicControlExt();
				}
				else
				{
					// Any other extension is passed over sub-block by sub-block.
					skip();
				}
				break;
			case 0x3B: // trailer
				return;
			// End of stream also reads as 0 here, but status is then already an error and the loop
			// ends.
			case 0x00: // stray padding
				break;
			default:
				status = STATUS_FORMAT_ERROR;
				break;
			}
		}
	}

	private void readGraphicControlExt()
	{
		readByte(); // block size
		int packed = readByte();
		// Bits 2 to 4 hold the disposal method; 0 (unspecified) is treated as 1, which keeps the
		// frame in place.
		dispose = (packed & 0x1c) >> 2;
		if (dispose == 0)
		{
			dispose = 1;
		}
		transparency = (packed & 1) != 0;
		// Delay is given in hundredths of a second: 10 becomes 100 ms.
		delay = readShort() * 10;
		transIndex = readByte();
		readByte(); // block terminator
	}

	private void readImage()
	{
		ix = readShort();
		iy = readShort();
		iw = readShort();
		ih = readShort();

		int packed = readByte();
		boolean lctFlag = (packed & 0x80) != 0;
		interlace = (packed & 0x40) != 0;
		int lctSize = 2 << (packed & 7);

		if (lctFlag)
		{
			lct = readColorTable(lctSize);
			act = lct;
		}
		else
		{
			act = gct;
			// When the transparent index equals the background index, disposal 2 clears to
			// transparent instead of the background color.
			if (bgIndex == transIndex)
			{
				bgColor = 0;
			}
		}

		int save = 0;
		// The transparent entry is zeroed while this image is drawn, so setPixels leaves the pixel
		// beneath showing; the saved color is put back once the frame is added.
		if (transparency && act != null)
		{
			save = act[transIndex];
			act[transIndex] = 0;
		}

		if (act == null)
		{
			status = STATUS_FORMAT_ERROR;
		}
		if (status != STATUS_OK)
		{
			return;
		}

		decodeImageData();
		// Consumes whatever image data the LZW decoder left unread, including the terminator.
		skip();
		if (status != STATUS_OK)
		{
			return;
		}

		setPixels();
		// Every frame is a full canvas bitmap, not just the image rectangle.
		frames.add(Bitmap.createBitmap(image, width, height, Bitmap.Config.ARGB_8888));
		delays.add(Integer.valueOf(delay > 0 ? delay : 100));

		if (transparency)
		{
			act[transIndex] = save;
		}
		resetFrame();
	}

	private void resetFrame()
	{
		// Keeps this image's disposal, rectangle, buffer and background for the next image.
		// Clearing the control values means an image without its own control extension gets no
		// transparency, disposal 0 and the 100 ms default delay.
		lastDispose = dispose;
		lrx = ix;
		lry = iy;
		lrw = iw;
		lrh = ih;
		lastImage = image;
		lastBgColor = bgColor;
		dispose = 0;
		transparency = false;
		delay = 0;
		lct = null;
	}

	/**
	 * Draws the decoded indices of this image over the previous frame, as its disposal asks.
	 */
	private void setPixels()
	{
		int[] dest = new int[width * height];

		// Disposal 0, which only occurs when the previous image had no control extension, or a
		// missing earlier buffer starts from an all-zero, transparent canvas.
		if (lastDispose > 0 && lastImage != null)
		{
			// Disposal 3 restores the frame before the previous one, at frames.size() - 2 because
			// the current frame is not added yet; with fewer than two frames it falls back to the
			// previous buffer.
			if (lastDispose != 3 || frames.size() < 2)
			{
				System.arraycopy(lastImage, 0, dest, 0, dest.length);
			}
			else
			{
				int[] prev = new int[width * height];
				frames.get(frames.size() - 2).getPixels(prev, 0, width, 0, 0, width, height);
				System.arraycopy(prev, 0, dest, 0, dest.length);
			}

			if (lastDispose == 2)
			{
				// The cleared rectangle becomes transparent if the current image uses
				// transparency, else it takes the previous background color.
				int c = transparency ? 0 : lastBgColor;
				for (int i = 0; i < lrh; i++)
				{
					int n1 = (lry + i) * width + lrx;
					int n2 = n1 + lrw;
					for (int k = n1; k < n2 && k < dest.length; k++)
					{
						if (k >= 0)
						{
							dest[k] = c;
						}
					}
				}
			}
		}

		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < ih; i++)
		{
			int line = i;
			// Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
			// 4th from 2, then every 2nd from 1. For ih = 10 the order is 0, 8, 4, 2, 6, 1, 3, 5,
			// 7, 9.
			if (interlace)
			{
				if (iline >= ih)
				{
					pass++;
					switch (pass)
					{
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					case 4:
						iline = 1;
						inc = 2;
						break;
					default:
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			line += iy;
			if (line < height)
			{
				int k = line * width;
				int dx = k + ix;
				int dlim = dx + iw;
				// Clips the row at the canvas's right edge; rows below the canvas are skipped
				// entirely.
				if (k + width < dlim)
				{
					dlim = k + width;
				}
				// Source offset for decoded row i, which in an interlaced image is not display row
				// i.
				int sx = i * iw;
				while (dx < dlim)
				{
					int index = pixels[sx++] & 0xff;
					int c = act[index];
					// Zero marks transparency, so the pixel underneath is kept.
					if (c != 0)
					{
						dest[dx] = c;
					}
					dx++;
				}
			}
		}

		image = dest;
	}

	/**
	 * LZW decoding of the image's color indices into pixels.
	 */
	private void decodeImageData()
	{
		int npix = iw * ih;
		// The LZW tables are allocated only once per decoder.
		if (pixels == null || pixels.length < npix)
		{
			pixels = new byte[npix];
		}
		if (prefix == null)
		{
			prefix = new short[MAX_STACK_SIZE];
			suffix = new byte[MAX_STACK_SIZE];
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}

		int dataSize = readByte();
		// Example: a minimum code size of 2 gives clear code 4, end code 5, first free code 6 and
		// 3-bit codes.
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++)
		{
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, bi = 0;
		int i = 0;
		while (i < npix)
		{
			if (top == 0)
			{
				if (bits < codeSize)
				{
					// need more bits
					if (count == 0)
					{
						count = readBlock();
						if (count <= 0)
						{
							break;
						}
						bi = 0;
					}
					// Codes are packed least significant bit first across sub-block bytes.
					datum += (block[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				// A code past the next free slot can't be decoded, so decoding ends and the
				// remaining pixels are zero filled.
				if (code > available || code == endOfInformation)
				{
					break;
				}
				if (code == clear)
				{
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is a root index and is emitted directly.
				if (oldCode == -1)
				{
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}

				int inCode = code;
				// A code not yet in the table is the previous string followed by that string's own
				// first index.
				if (code == available)
				{
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				// Walking the prefix chain pushes indices last first; the stack then pops them in
				// order, one pixel per loop pass.
				while (code > clear)
				{
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;

				// Once the table holds 4096 entries, decoding stops.
				if (available >= MAX_STACK_SIZE)
				{
					break;
				}
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// When the next free code reaches a power of two, the code width grows by one bit,
				// up to 12 bits: available 8 with mask 7 gives mask 15 and 4-bit codes.
				if ((available & codeMask) == 0 && available < MAX_STACK_SIZE)
				{
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}

			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}

		// missing pixels stay at index 0
		for (i = pi; i < npix; i++)
		{
			pixels[i] = 0;
		}
	}
}
