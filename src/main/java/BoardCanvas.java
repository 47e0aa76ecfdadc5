/*
 * Draws a 9x9 grid into an offscreen image sized to the canvas, and paint just copies that image
 * to the screen. The largest cell size that fits is chosen, and the grid is centred. Digits are
 * copied from the sprite sheet digits.png under a clip limited to one cell. Key releases and
 * repeats go to the public controller field, which must be set before input or refreshBoard. Keys
 * are ignored while a full or 3x3 solution is locked on screen, and '#' opens the cheat screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas.
 */
public final class BoardCanvas extends Canvas 
{
// + Variables

private static final byte[] cellSizes = {8 , 10, 12, 16, 20, 24};

private int				width;
private int				height;
private int				cellSize;
private int				boardSize;
private int				offsetX;
private int				offsetY;
private int				stripTop = 0;			// top of this cell size's strip in a style row of digits.png
private int				styleRowHeight = 0;		// height of one style row in digits.png
private int				thinColor = 0x000000;	// colore linee di caselle singole
private int				thickColor = 0x000000;	// colore linee di caselle-gabbia
private int				bkgColor = 0xaaaaff;	// colore di sfondo

/**
 * Fill colour for cells with flag bit 4 set.
 */
private int				marker;
/**
 * The two block colours, indexed by (x/3 + y/3) % 2.
 */
private int[]			colors;

private Image			bkg;
/**
 * Offscreen copy of the whole canvas; all drawing goes here and paint copies it out.
 */
private Image			board;
private Image			digits;
private Graphics		boardGraphics;

public GameController	controller;

/**
 * True while a full or 3x3 solution is shown; keys are ignored until refreshBoard or reset clears
 * it.
 */
private boolean _lock;

// + Methods
public BoardCanvas(int marker, int[] colors, int thickLines)
{
	// Layout comes first because drawBoard needs the offsets and cell size.
	updateLayout();

	this.marker = marker;
	this.colors = colors;
	this.thickColor = thickLines;
	_lock = false;

	board = Image.createImage(this.getWidth(), this.getHeight());
	boardGraphics = board.getGraphics();
	drawBoard(boardGraphics);
}

/**
 * Drops the old image and collects garbage before allocating, so two full-canvas images are not
 * held at once.
 */
public final void reset()
{
	board = null;
	boardGraphics = null;	
	System.gc();

	_lock = false;
	board = Image.createImage(this.getWidth(), this.getHeight());
	boardGraphics = board.getGraphics();

	drawBoard(boardGraphics);
}

	public final void updateLayout()
    {
		width = this.getWidth();
		height = this.getHeight();

		computeCellSize(width, height);
		// Centres the grid; vertically it sits one pixel higher, clamped at 0.
		offsetX = (width - boardSize) / 2;
		offsetY = Math.max(0, (height - boardSize) / 2 - 1);
    }

/**
 * Tries sizes from largest to smallest and stops at 8 even if that does not fit. E.g. on 176x208,
 * 24 gives 217 and 20 gives 181, both too wide, so 16 gives 145, with i=3, stripTop=30 and
 * styleRowHeight=90.
 */
public final byte computeCellSize(int width, int height)
{
	int		i	= cellSizes.length;
	do
    {
		--i;
		cellSize = cellSizes[i];
		boardSize = 9 * cellSize + 1;
    }	while ((boardSize > width || boardSize > height) && i > 0);
	// Strips for each size are stacked smallest first inside a style row of digits.png, so the
	// current strip starts below all smaller ones.
	stripTop = 0;
	for (int j = 0; j < i; j++)
	{
		stripTop += cellSizes[j];
	}
	styleRowHeight = 0;
	for (int j = 0; j < cellSizes.length; j++)
		{
			styleRowHeight += cellSizes[j];
		}
	try
	{
		// Lo stile è contenuto nell'immagine
		digits = Image.createImage("/digits.png");
	}
	catch (IOException x)
	{
		System.out.println("Img not found: digits.png");
	}
    
	return cellSizes[i];
}

/**
 * Tiles background.png over the whole canvas, caching it after the first load; if it is missing,
 * fills with bkgColor instead.
 */
public final void drawBackground(final Graphics g)
{
	try
    {
		if (bkg == null)
		    bkg = Image.createImage("/background.png");

		for (int y = 0; y <= height; y += bkg.getHeight())
	    {
	    	for (int x = 0; x <= width; x += bkg.getWidth())
			{
			    g.drawImage(bkg, x, y, Graphics.TOP|Graphics.LEFT);
			}
	    }
    }
	catch (IOException x)
    {
		int old = g.getColor();
		g.setColor(bkgColor);
		g.fillRect(0, 0, width, height);
		g.setColor(old);
    }
}

public final void drawBoard(final Graphics g)
{
	drawBackground(g);

	// Draw lines 
	final int old = g.getColor();
	g.setColor(thinColor);
	// Thin lines go on every interior boundary first; the thick pass then paints over the block
	// borders and the outer frame.
	for (int i = 1; i < 9; ++i)
    {
    	g.drawLine(offsetX + i * cellSize, offsetY, offsetX + i * cellSize, offsetY + boardSize - 1);
    	g.drawLine(offsetX, offsetY + i * cellSize, offsetX + boardSize - 1, offsetY + i * cellSize);
    }
	g.setColor(thickColor);
	// i=3 gives x = 9*cellSize, the last pixel column, because boardSize is 9*cellSize+1.
	for (int i = 0; i <= 3; ++i)
    {
    	g.drawLine(offsetX + 3 * i * cellSize, offsetY, offsetX + 3 * i * cellSize, offsetY + boardSize - 1);
    	g.drawLine(offsetX, offsetY + 3 * i * cellSize, offsetX + boardSize - 1, offsetY + 3 * i * cellSize);
    }

	// Draw the cells' default background
	// color the cells alternatively in groups of three
	for (int i = 0; i < 9; ++i)
    {
	    for (int j = 0; j < 9; ++j)
	    {
			int xi = offsetX + 1 + i * cellSize;
			int yi = offsetY + 1 + j * cellSize;
			// Blocks alternate like a checkerboard: block (0,0) uses colors[0] and block (1,0)
			// uses colors[1].
			g.setColor(colors[(i / 3 + j / 3) % 2]);
			g.fillRect(xi, yi, cellSize - 1, cellSize - 1);
	    }
    }    
	g.setColor(old);
}

/**
 * Offset of a cell's interior, skipping its 1-pixel grid line; cellSpan ignores its argument
 * because every interior is cellSize-1 wide.
 */
public final int cellOrigin(final int i)
{
    return i * cellSize + 1;
}

public final int cellSpan(final int i)
{
    return cellSize - 1;
}

/**
 * Draws into the offscreen image. v<=0 leaves the cell blank, flag bit 4 selects the marker fill,
 * and bits 8 and 0x10 choose the digit style; immediate also pushes the cell to the screen.
 */
public final void drawCell(final int x, final int y, final int v, final byte flags, final boolean immediate)
{
	final int old = boardGraphics.getColor();
	// bit 4 marks a highlighted cell
	if ((flags & 4) == 0)
    {
		boardGraphics.setColor(colors[(x / 3 + y / 3) % 2]);
		boardGraphics.fillRect(offsetX + cellOrigin(x), offsetY + cellOrigin(y), cellSpan(x), cellSpan(y));
    }
	else
    {
		boardGraphics.setColor(marker);
		boardGraphics.fillRect(offsetX + cellOrigin(x), offsetY + cellOrigin(y), cellSpan(x), cellSpan(y));
    }
	boardGraphics.setColor(old);

	if (v > 0)
    {
		// Calculate the clipping so the digit isn't drawn outside its designated cell
		boardGraphics.setClip(offsetX + cellOrigin(x), offsetY + cellOrigin(y), cellSpan(x), cellSpan(y)); 

		// Shifts the sheet left so column (v-1)*cellSize meets the cell's grid line. E.g. cellSize
		// 16, x=2, v=3, offsetX 15 gives 15, so sheet column 33 lands on the cell interior at 48.
		int digitsX = offsetX + x * cellSize + 1 - (v - 1) * cellSize - 1;
		// Shifts the sheet up so the strip for the current size lines up with the cell row.
		int digitsY = offsetY + y * cellSize + 1 - stripTop - 1 ;

		// style row of digits.png: 0 for bit 8, 2 for bit 0x10, 1 otherwise
		boardGraphics.drawImage(digits, digitsX, digitsY - styleRowHeight * ((flags & 8) > 0
									? 0
									: (flags & 0x10) > 0 ? 2 : 1), Graphics.TOP|Graphics.LEFT);
		// restore the clipping info
		boardGraphics.setClip(0, 0, this.width, this.height); 
    }
	if (immediate)
	{	
		// Repaints only this cell, and serviceRepaints draws it before returning.
		repaint(offsetX + cellOrigin(x), offsetY + cellOrigin(y), cellSpan(x), cellSpan(y));
		serviceRepaints();		
	}
}

public final void drawCellRepaint(final int x, final int y, final int v, final byte flags)
{
    drawCell(x, y, v, flags, true);
}

/**
 * Redraws the empty grid, lets the controller redraw the cells, then unlocks input.
 */
public final void refreshBoard()
{
	drawBoard(boardGraphics);
    controller.refresh();
	_lock = false;
}

public final void showSolution()
{
	// Locks before the controller draws, so no key can change the board while the solution shows.
	_lock = true;
    controller.showSolution();
}

public final void showSolution3x3()
{
	_lock = true;
    controller.showSolution3x3();
}

public final void showSolution1x1()
{
    controller.showSolution1x1();
}

public final void checkCurrent()
{
    controller.checkCurrent();
}

public final void paint(Graphics g)
{
    if (board != null)
	g.drawImage(board, 0, 0, Graphics.TOP | Graphics.LEFT);
}

/**
 * Acts on release; while locked, even '#' is ignored.
 */
public final void keyReleased(int keyCode)
{
	if(_lock) {
	    return;
	}
	if (keyCode == '#')
	{
		// Load cheat screen
		App.app().showCheat();
		return;
	}

    controller.onKey(keyCode);
}

/**
 * Only keys mapped to a game action repeat, since getGameAction returns 0 for other keys.
 */
public final void keyRepeated(int keyCode)
{
	if(!_lock) {
		if (getGameAction(keyCode) != 0)
			controller.onKey(keyCode);
    }
}

}
