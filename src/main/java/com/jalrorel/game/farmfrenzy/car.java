/*
 * Runs the delivery truck and its sale window. addEvent opens the window with empty boxes, and
 * saleSet handles taps to load goods or animals into boxes, switch lists or pages, unload, close
 * or send the truck. Each change calls build, which recomputes what remains in the store, the
 * cargo value and each box's fill. While the truck drives, next counts time and pays amount into
 * p.money when the trip ends, and isAvtoPos turns elapsed time into a position along the road.
 * info saves only level, trip state and amount, in the order the byte-array constructors read
 * them.
 */
package com.jalrorel.game.farmfrenzy;

public class car extends objFarm
{
	private farmSim p;
	public int level, amount;
	public boolean isWorked;
	public int timeWorked;
	private int TIME_WORKED;
	/**
	 * Trip duration in ms, indexed by level - 1.
	 */
	private final static int[] TIME_ROAD = {20000, 18000, 16000, 10000, 5000, 3000, 3000};
	
	/**
	 * PRICE and INBOX are indexed by product type: types 0–9 are store products and 10–12 are
	 * animals (type - 10). INBOX is how many units of a type fit in one box.
	 */
	private final static int[] PRICE = {20, 80, 200, 800, 2000, 8000, 10, 100, 1000, 100, 50, 500, 5000};
	/**
	 * Number of boxes available at each level.
	 */
	private final static int[] BOX_NUM = {2, 3, 5, 7, 9, 9, 9};
	private final static int[] INBOX = {10, 15, 5, 10, 5, 10, 5, 3, 2, 1, 5, 2, 1};
	/**
	 * Each list row is {type, count still in store, unit price, column}, where column 0 holds
	 * types below 10 and column 1 holds the rest. Each box row is {type or -1, count, percent
	 * full}.
	 */
	public int[][] list;
	public int[][] box;
	public int[][] button = new int[17][4];
	private int[] column;
	public int[] columnStart;
	/**
	 * topUP picks which column is shown, and page picks which block of 5 rows of column 0 is
	 * shown.
	 */
	public int topUP, page;
	public int down, downStep;
	
	public car(int id, farmSim p, int[] pos, int max)
	{
		isWorked = false;
		timeWorked = 0;
		
		this.p = p;
		this.id = id;
		x = pos[0];
		y = pos[1];
		dx = dConst.CS_NUM_33;
		dy = dConst.CS_NUM_34;		
		level = 1;
		if (max != -1) level = max;
		amount = 0;	
		TIME_WORKED = TIME_ROAD[0];
		
		init();
	}
	public car(farmSim p, byte[] src)
	{
		super(src);
		isWorked = false;
		timeWorked = 0;
		
		this.p = p;
		db.read();
		level = 	db.read();
		isWorked = 	db.readBoolean();		
		timeWorked = 	db.readInt();
		TIME_WORKED = 	db.readInt();
		amount = 	db.readInt();
		db = null;
		
		init();
	}
	public car(byte[] src)
	{
		super(src);
		isWorked = false;
		timeWorked = 0;		
		
		db.read();
		level = 	db.read();
		isWorked = 	db.readBoolean();		
		timeWorked = 	db.readInt();
		TIME_WORKED = 	db.readInt();
		amount = 	db.readInt();
		db = null;
	}
	private void init()
	{	
		render = new int[9];
		this.render[0] =	6;
		this.render[1] = 	x;
		this.render[2] = 	y;
		
		int cx = (game.Width - dConst.CS_NUM_122) >> 1;
		int cy = (game.Height - dConst.CS_NUM_123) >> 1;
		columnStart = new int[]{dConst.CS_NUM_127 + cx, dConst.CS_NUM_128 + cx};		
		
		int n = 0;
		final int dH = (dConst.CS_NUM_124 - dConst.CS_NUM_36) >> 1;
		// Buttons 0–9 form five rows, each with a "load one" button (even index) and a "load all"
		// button (odd index). Index 10 closes the window, 11 sells, 12 and 13 pick the column, 14
		// unloads, and 15 and 16 switch pages.
		for (int i = 0; i < 5; i ++)
		{	
			button[n][0] = columnStart[0] + dConst.CS_NUM_145 - dConst.CS_NUM_35 - dConst.CS_NUM_35;
			button[n][1] = dConst.CS_NUM_124 * i + cy + dConst.CS_NUM_128 + dConst.CS_NUM_227 - dH;
			button[n][2] = dConst.CS_NUM_35 * 3;
			button[n][3] = dConst.CS_NUM_36 + dH * 2;			
			n++;
			
			button[n][0] = columnStart[0] + dConst.CS_NUM_146;
			button[n][1] = dConst.CS_NUM_124 * i + cy + dConst.CS_NUM_128 + dConst.CS_NUM_227 - dH;
			button[n][2] = dConst.CS_NUM_62;
			button[n][3] = dConst.CS_NUM_36 + dH * 2;			
			n++;	
		}
		
		final int downButton = ((game.Height - dConst.CS_NUM_123) >> 1) + dConst.CS_NUM_123 - dConst.CS_NUM_141;	
		button[n++] = new int[]{cx + dConst.CS_NUM_139, downButton, dConst.CS_NUM_142, dConst.CS_NUM_144};
		button[n++] = new int[]{cx + dConst.CS_NUM_140, downButton, dConst.CS_NUM_143, dConst.CS_NUM_144};
		//верха
		button[n++] = new int[]{cx + dConst.CS_NUM_214, cy + dConst.CS_NUM_215, dConst.CS_NUM_217, dConst.CS_NUM_218};	
		button[n++] = new int[]{cx + dConst.CS_NUM_214, cy + dConst.CS_NUM_216, dConst.CS_NUM_217, dConst.CS_NUM_218};	
		//авто вврех
		button[n++] = new int[]{cx + dConst.CS_NUM_219, cy + dConst.CS_NUM_221, dConst.CS_NUM_222, dConst.CS_NUM_222};	
		//вниз авто
		button[n++] = new int[]{cx + dConst.CS_NUM_220, cy + dConst.CS_NUM_223, dConst.CS_NUM_222, dConst.CS_NUM_222};
		button[n++] = new int[]{cx + dConst.CS_NUM_220, cy + dConst.CS_NUM_224, dConst.CS_NUM_222, dConst.CS_NUM_222};	
		
		
		topUP = page = 0;//вывод самого верха, 1 = вывод авто
	}
	protected byte[] info()
	{
		DataBuffer dbi = new DataBuffer(512);	
		dbi.write((byte)6);
		dbi.write((byte)level);
		dbi.write(isWorked);
		dbi.write(timeWorked);
		dbi.write(TIME_WORKED);
		dbi.write(amount);		
		return dbi.getData();
	}
	public int[] isAvtoPos()
	{
		int[] ret = null;
		if (!isWorked)	return ret;
		
		ret = new int[4];
		int sdvig = 0;
		if (dConst.STAGE == 12)				sdvig = 26;
		else if (dConst.STAGE == 9)			sdvig = 20;
		else if (dConst.STAGE == 6)		sdvig = 10;
		else if (dConst.STAGE == 10)		sdvig = 10;
		else if (dConst.STAGE == 11)		sdvig = 15;	
		
		// Outbound during the first half of the trip, returning during the second. For example,
		// with TIME_WORKED 20000, timeWorked 5000 gives ret[0] = 50 outbound, and 15000 gives 100
		// - 5000*100/10000 = 50 on the way back.
		if (TIME_WORKED >> 1 > timeWorked)//едем вправо
		{
			// Sprite index: even for the outbound leg and odd for the return, two per level.
			ret[1] = ((level - 1) << 1);			
			ret[0] = timeWorked * 100 / (TIME_WORKED >> 1);
			ret[2] = 0;			
			if (level == 7)
			{
				ret[3] = -dConst.CS_NUM_309 + sdvig;
				if (dConst.NADOSCALE)	ret[3] += 20;
			}
			if (level == 6 && dConst.STAGE == 12)	ret[3] += 2;		
			if (level == 6 && dConst.NADOSCALE)	ret[3] += 5;
		}
		else
		{
			ret[1] = ((level - 1) << 1) + 1;
			ret[0] = 100 - ((timeWorked - (TIME_WORKED >> 1)) * 100 / (TIME_WORKED >> 1));
			ret[2] = 1;	
			if (level == 7)
			{
				ret[3] = -dConst.CS_NUM_309 + sdvig;
				if (dConst.NADOSCALE)	ret[3] += 20;
			}
			if (level == 6 && dConst.STAGE == 12)	ret[3] += 2;	
			if (level == 6 && dConst.NADOSCALE)	ret[3] += 5;					
		}
		return ret;
	}
	protected void next(int quant)
	{
		if (down != 0)	
		{			
			down = game.slowEffect(down, 0, downStep);
			downStep += dConst.CS_NUM_255;
		}
		else	downStep = 0;
		
		// Payment happens once, when elapsed time passes TIME_WORKED; amount is then cleared and
		// the truck becomes idle.
		if (!isWorked)	return;
		timeWorked += quant;
		if (timeWorked > TIME_WORKED)
		{
			p.money += amount;
			amount = 0;
			isWorked = false;
		}
	}
	/**
	 * Returns the first box that already holds this type and still has room, so partial boxes fill
	 * before new ones are opened.
	 */
	private int getSemiBox(int prod)
	{
		for (int i = 0; i < box.length; i ++)
		if (prod == box[i][0] && box[i][1] < INBOX[prod])
		{
			return i;
		}
		return -1;		
	}	
	private int getEmptyBox()
	{
		for (int i = 0; i < box.length; i ++)
		if (box[i][0] == -1)	return i;
		return -1;	
	}
	/**
	 * Returns the units that did not fit. For example, with INBOX 10, a box holding 8 and num 5
	 * gives canAdd 2, the box reaches 10, and 3 is returned.
	 */
	private int addBox(int id, int type, int num)
	{
		int ret = num;
		box[id][0] = type;
		int canAdd = INBOX[type] - box[id][1];
		if (canAdd >= num)
		{
			box[id][1] += num;
			ret = 0;
		}
		else
		{
			box[id][1] += canAdd; 
			ret -= canAdd; 
		}		
		return ret; 
	}	
	private void toCar(int n, int type)
	{		
		int prod = list[n][0];
		int prodN = list[n][1];
		// Type 0 loads a single unit, and type 1 tries to load the whole remaining count.
		if (type == 0) prodN = 1;
		
		while (true)
		{
			int num = getSemiBox(prod);	
			if (num == -1)	num = getEmptyBox();
			// Loading stops quietly when no box has room, so any leftover stays in the store.
			if (num == -1)	return;		
			
			prodN = addBox(num, prod, prodN);
			farmSim.addSound(2);
			if (prodN == 0)
			return;	
		}	
	}
	public void saleSet(final int x, final int y)
	{		
		// There is no break, so each button under the tap is handled in index order.
		for (int i = 0; i < button.length; i ++)
		if (testClick(x, y, button[i]))
		{
			if (i == 11 && amount > 0)//продать все
			{	
				for (int j = 0; j < box.length; j ++)
				if (box[j][0] != -1)
				{
					if (box[j][0] == 9)	p.isBuyBear = true;
					// Loaded units are handed to the store for products and to p.getAnimal for
					// animals (type - 10); the trip length then comes from the current level.
					if (box[j][0] < 10)	((store)p.obj[0]).getProduct(box[j][0], box[j][1]);
					else 								p.getAnimal(box[j][0] - 10, box[j][1]);
				}
				TIME_WORKED = TIME_ROAD[level -1];				
				isWorked = true;
				timeWorked = 0;
				
				p.isDrawSale = false;
				
				p.pause(false);
				render[4] = 0;
				farmSim.addSound(13);
				return;
			}
			else if (i == 10)//закрыть окно
			{
				p.isDrawSale = false;
				p.pause(false);
				render[4] = 0;
				return;				
			}
			else if (i == 12)//вниз
			{
				topUP = page = 0;
			}
			else if (i == 13)//наверх
			{
				topUP = 1;
				page = 0;
			}
			else if (i == 15)//в другую страничу
			{
				page = 0;
			}
			else if (i == 16)//в другую страничу
			{//тока если страниц больше одной
				if (column[0] > 5 && topUP == 0)	page = 1;
			}
			
			else if (i == 14 && amount != 0)//разгрузить
			{				
				box = new int[BOX_NUM[level - 1]][3];
				for (int j = 0; j < box.length; j ++)	box[j][0] = -1;
				build();
				farmSim.addSound(16);
			}
			
			// correct is the list offset of the first visible row: column 1 starts after the
			// column[0] product rows, and page 1 skips 5 rows.
			int correct = 0;
			if (topUP == 1)	correct = column[0];
			if (page == 1)	correct = 5;//page 5 товаров
			
			// The button index splits into a row and an action. For example, i = 7 gives row 3 and
			// type 1, which means load all.
			int button = i >> 1;
			int type = i - (button << 1);//type = 0 один, type = 1 все
			// Only rows that exist in the shown column and page respond, and only indices below 10
			// are row buttons.
			if (column[topUP] - 5 * page > button && i < 10)	//вверх-вниз
			{
				toCar(button + correct, type);
				build();
				if (column[0] <= 5)	page = 0;
			}			
		}
	}
	private boolean testClick(final int downX, final int downY, final int[] rect)
	{
		return downX <= (rect[0] + rect[2]) && downY <= (rect[1] + rect[3]) && rect[0] <= (downX + 1) && rect[1] <= (downY + 1);
	}	
	private void build()
	{		
		// b is indexed by product type, so box counts are subtracted by type to leave only what
		// can still be loaded.
		int[] b = p.getListProduct();//считываем из стора остатки
		amount = 0;		
		int i;
		for (i = 0; i < box.length; i ++)
		if (box[i][0] != -1)
		{
			b[box[i][0]] -= box[i][1];//вычитаем загруженные из стора
			amount += PRICE[box[i][0]] * box[i][1];//получаем стоимость груза
			// Fill percent. For example, 3 units of type 2 (INBOX 5) give 60.
			box[i][2] = box[i][1]*100 / INBOX[box[i][0]];//добавляем просенты заполнения ящиков
		}
		
		list = new int[13][4];
		int n = 0;
		for (i = 0; i < b.length; i ++)
		if (b[i] != 0)
		{				
			list[n][0] = i;
			list[n][1] = b[i];
			list[n][2] = PRICE[i];
			list[n][3] = 1;			
			if (i < 10)	list[n][3] = 0;
			n ++;
		}
		column = new int[2];
		for (i = 0; i < n; i ++)
		{
			// Rows are added in ascending type order, so all column 0 rows come before column 1
			// rows, which the offset in saleSet relies on.
			column[list[i][3]] ++;
		}
		
		// The award is granted once every one of the 13 types is available at the same time.
		if (!p.p.isTestAward(12) && game.awardGame[12] == 0 && (column[0] + column[1]) == 13)
		{			
			p.p.addAward(12);
		}
	}
	protected void addEvent()
	{
		// The window opens only when the truck is idle, no product collection is in progress and
		// the window is not already open (render[4] == 0). Each opening starts with empty boxes.
		if (!isWorked && p.level != 0 && !p.isGetProductNow && render[4] == 0)
		{
			render[4] = 1;
			page = 0;
			topUP = 0;			
			box = new int[BOX_NUM[level - 1]][3];
			for (int j = 0; j < box.length; j ++)	box[j][0] = -1;
			
			build();
			p.pause(true);
		}
	}
	protected int[] getInfoRender()
	{
		render[3] = level;		
		render[5] = isWorked ? 0 : 1;
		render[8] = down;
		return render;
	}
}
