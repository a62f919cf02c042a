/*
 * Simulates one farm animal: it falls from above, wanders to random points, and acts by type. Type
 * 4 carries products to the store, type 3 follows a linked object, and type 5 is a bear that
 * clicks lock into a cage. next advances timers and movement each tick, addEvent and testClick
 * react to taps, and getInfoRender and getInfoCrossing publish state into arrays. info writes the
 * fields in the exact order the byte-array constructors read them back, so both sides must change
 * together.
 */
package com.jalrorel.game.farmfrenzy;

public class animalExt extends objFarm
{
	private farmSim p;
	/**
	 * link is an index into p.obj, or -1 when unlinked; z is the remaining fall height, and 0
	 * means the animal is on the ground.
	 */
	public int type, link,z ;
	private int level, direct, timeWorked, down_step, timeBearCage, timeBearStop;
	public int modeBear;
	private int currentAction, prodStore, cage;
	public static int[][] cageInfo;
	private boolean isDownBear, isBearRun;
	private int deltaX,deltaY, bearX, bearY;
	private int areaX, areaY;
	/**
	 * Holds {x, y, facing}, with x and y relative to the play area origin (p.area[0], p.area[1]);
	 * null means no current destination.
	 */
	private short[] target;
	
	public animalExt(int id, farmSim p, int type, int levelCage)
	{
		this.id = id;		
		this.p = p;
		this.type = 	type;	
		this.level = levelCage;
		link = -1;
		direct = 0;		
		timeWorked = 0;
		down_step = 0;
		timeBearCage = 0;
		timeBearStop = 0;
		modeBear = 0;
		currentAction = 0;
		prodStore = -1;
		cage = -1;
		isDownBear = false;
		isBearRun = false;		
		
		init();		
		
		x = game.getRandom(areaX);		
		y = game.getRandom(areaY);		
				
		if (type == 5)//Если анимал является медведем для начала его в клетке спрятать
		{
			// A bear starts in the top quarter of the area, and its sprite is drawn at (x +
			// deltaX, y + deltaY), kept in bearX/bearY.
			y = game.getRandom(areaY >> 2);			
			deltaX = -p.downAnimalPos[5][0] + dConst.CS_NUM_60;
			deltaY = -p.downAnimalPos[5][1] + dConst.CS_NUM_61;
			bearX = x + deltaX;
			bearY = y + deltaY;
			dx = dConst.CS_NUM_58 - (dConst.CS_NUM_60 >> 1);
			dy = dConst.CS_NUM_59 - (dConst.CS_NUM_61 >> 1);
		}
		// Starting height includes the area's top offset, so the animal drops in from above the
		// screen.
		z = y + p.area[1] + 30;
		target = newTarget(true, 0, 0);	
		direct = 0;
	}
	public animalExt(farmSim p, byte[] src)
	{
		super(src);
		this.p = p;
		// Skips the leading type tag (9) that info writes first.
		db.read();
		type = 	db.read();	
		link = db.readByte();
		z = db.read();
		level = db.read();
		target = db.readShortArray();
		direct = db.read();
		timeWorked = db.readInt();
		down_step = db.read();
		timeBearCage = db.readInt();
		timeBearStop = db.readInt();
		modeBear = db.read();
		currentAction = db.read();
		prodStore = db.readByte();
		cage = db.readByte();
		isDownBear = db.readBoolean();
		isBearRun = db.readBoolean();
		bearX = db.readInt();
		bearY = db.readInt();
		deltaX = db.readInt();
		deltaY = db.readInt();
		// The second constructor below does not call init, so render, areaX and areaY stay unset
		// for objects built that way.
		db = null;
		init();		
		
	}	
	public animalExt(byte[] src)
	{
		super(src);
		db.read();
		type = 	db.read();	
		link = db.readByte();
		z = db.read();
		level = db.read();
		target = db.readShortArray();
		direct = db.read();
		timeWorked = db.readInt();
		down_step = db.read();
		timeBearCage = db.readInt();
		timeBearStop = db.readInt();
		modeBear = db.read();
		currentAction = db.read();
		prodStore = db.readByte();
		cage = db.readByte();
		isDownBear = db.readBoolean();
		isBearRun = db.readBoolean();
		bearX = db.readInt();
		bearY = db.readInt();
		deltaX = db.readInt();
		deltaY = db.readInt();
		db = null;
	}	
	/**
	 * Needs p, so it can only run after p is assigned.
	 */
	private void init()
	{	
		areaX = p.area[2];
		areaY = p.area[3];		
		
		render = new int[14];
		render[0] = 	9;
		render[1] = 	x;
		render[2] = 	y;
		render[3] = 	type;		
		render[13] = 	id;
	}
	protected byte[] info()
	{
		DataBuffer dbi = new DataBuffer(512);	
		dbi.write((byte)9);
		dbi.write((byte)type);
		dbi.write((byte)link);
		dbi.write((byte)z);
		dbi.write((byte)level);
		dbi.write(target);
		dbi.write((byte)direct);
		dbi.write(timeWorked);
		dbi.write((byte)down_step);
		dbi.write(timeBearCage);
		dbi.write(timeBearStop);
		dbi.write((byte)modeBear);
		dbi.write((byte)currentAction);
		dbi.write((byte)prodStore);
		dbi.write((byte)cage);
		dbi.write(isDownBear);
		dbi.write(isBearRun);
		dbi.write(bearX);
		dbi.write(bearY);
		dbi.write(deltaX);		
		dbi.write(deltaY);
		return dbi.getData();
	}
	protected boolean isDelete()
	{
		return isBearRun;
	}
	protected void next(int quant)
	{	
		timeWorked += quant;
		// The cage timer runs only while the cage has at least one stage (cage >= 0).
		if (cage > -1)	timeBearCage += quant;
		
		if (modeBear > 0)
		{
			timeBearStop += quant;
			// A caught bear (modeBear 1) switches to mode 2 after 7 s; after 10 s it queues an
			// exit animation toward the nearer side, and isBearRun makes isDelete report true.
			if (timeBearStop > 1000*7)	modeBear = 2;//он на дереве орет
			if (timeBearStop > 1000*10)//заорал
			{
				int typeAnims = 4;
				if(x > (areaX >> 1)) typeAnims = 5;
				p.addAnimation(new int[]{typeAnims, x, y, 10});	
				isBearRun = true;
			}
		}
		boolean isTime = false;
		// isTime pulses once every 3 s of accumulated time and drives both the bear's release and
		// product searches.
		if (timeWorked > 1000*3)
		{
			timeWorked = 0;
			isTime = true;
		}
		// Without a fresh click, the cage loses one stage every 1.5 s; at cage -1 the timer stops,
		// because timeBearCage only grows while cage > -1.
		if (modeBear == 0 && timeBearCage > 1500)
		{			
			timeBearCage = 0;
			cage --;	
		}		
		
		if (z != 0)//животина падает с неба
		{
			if (isTime)	isDownBear = true;//начала стропу проходить => пора слезать
			
			// Other animals fall at once; a bear waits for the first 3 s pulse, and the
			// accelerating down_step speeds up the fall.
			if ((type == 5 && isDownBear) || type != 5)
			{
				z = game.slowEffect(z, 0, down_step);
				down_step += 10;
			}
			if (z == 0)
			{
				target = newTarget(true, 0, 0);
			}
		}
		else
		{
			int step = 2;
			if (currentAction == 1 || (link != -1 && type == 3))	step = 5;	
			
			if (target != null && modeBear == 0)
			{					
				if (type == 5		&&	link != -1)//пошел за мишкой
				{				
					int ddx = x - p.obj[link].x;
					int ddy = y - p.obj[link].y;
					// The bear stops moving (step 0) when it is within 18 px of its linked object.
					// Step 0 also keeps the target, so it is not dropped as reached.
					int ddar = Loader.sqrt(ddx*ddx+ddy*ddy);
					if (ddar < 18) 
					{
						step = 0;						
					}
					farmSim.addSound(14);
				}
				else if (type == 5)
				{
					farmSim.addSound(1);
				}				
				
				int nx = Loader.slowEffect(x, target[0], step);
				int ny = Loader.slowEffect(y, target[1], step);			
				// The target counts as reached only when a non-zero step no longer changes the
				// position.
				if (nx == x && ny == y && step != 0)	target = null;
				x = nx;
				y = ny;
				bearX = x + deltaX;
				bearY = y + deltaY;
			}
			if (currentAction == 0 && target == null)	target = newTarget(true, 0, 0);
			
			//стратегия собирания!
			if (type == 4)
			{
				// The carried product is dropped from memory if its object is gone or no longer at
				// the target, because the target holds area-relative coordinates of the product.
				if (prodStore != -1 && 
				(p.obj[prodStore] == null ||
				(target != null && (p.obj[prodStore].x != target[0]+p.area[0] || p.obj[prodStore].y != target[1]+p.area[1]))	))
				{
					target = null;
					prodStore = -1;
					currentAction = 0;				
				}	
				
				if (currentAction == 1 && target == null)	//это означает, что она уже дошла
				{//отнести войлок ба место
					p.toStoreProd(prodStore);//целевой объект уже удален, о нем и заботиться не надо!
					currentAction = 0;
					prodStore = -1;
				}
				else if (currentAction == 0 && isTime)
				{				
					int prod = p.getProduct();
					if (prod != -1)
					{
						target = newTarget(false, p.obj[prod].x - p.area[0], p.obj[prod].y - p.area[1]);
						currentAction = 1;
						prodStore = prod;
					}
				}
			}
			else
			if (type == 3)
			{
				if (link == -1)	link = p.searchBear(id);
				else if (p.obj[link] != null)
				{					
					// Type 3 retargets each tick to 15 px below its linked object, so it keeps
					// following it.
					target = newTarget(false, p.obj[link].x, p.obj[link].y+15);
				}
			}			
		}
	}
	protected void addEvent()
	{
		if (z == 0)	//анимал для событий годен
		{	
			if (modeBear != 0)
			{
				p.toStoreBear(id);
			}
			else
			if (type == 5)
			{
				// cage starts at -1, so with a cageInfo row of length 4 the first four clicks step
				// the cage up to stage 3, and the fifth click catches the bear.
				if (cage == cageInfo[level].length - 1)
				{
					p.isGetBear = true;
					modeBear = 1;
					game.fullStatistic[2] ++;
				}
				else
				{					
					timeBearCage = 0;
					cage ++;
					farmSim.addSound(15);
				}
			}			
		}
	}
	protected int[] getInfoRender()
	{
		render[1] = 	x;		
		// While falling, the sprite is drawn z pixels higher, and render[4] keeps the ground y.
		if (z != 0)
		render[2] = 	y - z;
		else
		render[2] = 	y;
		render[4] = 	y;
		render[5] = 	direct;		
		render[7] = 	bearX;
		render[8] = 	bearY;
		render[9] = 	dx;
		render[10] = 	dy;
		render[11] = 	level;		
		render[12] = 	modeBear;
		if (cage != -1)	render[6] = 	cageInfo[level][cage];
		else			render[6] = 	-1;
		return render;
	}
	public int[] getInfoCrossing()
	{
		int[] crossing = new int[7];		
		crossing[4] = 	id;
		crossing[0] = 	x;
		crossing[1] = 	y;
		crossing[5] = 	0;	//0 объект, 1 враг, 2 препятствие
		if (z != 0)
		{
			crossing[2] = 	-1000; //никогда не вызывать в антколизии
			crossing[5] = 	2;
		}
		else 
		if (type == 5)
		{
			crossing[5] = 	1;	
			if (modeBear > 0)
			crossing[5] = 	2;
		}		
		if (type == 3)	crossing[5] = 	2;
		crossing[2] = 	30;
		crossing[3] = 	6;	
		crossing[6] =	type;		
		return crossing;
	}
	/**
	 * Maps the heading angle to a facing code and also stores it in direct. For example, 270°
	 * gives 1, 180° gives 0, 10° gives 2, and 100° falls through to 3.
	 */
	private short[] newTarget(boolean flag, int xx, int yy)
	{
		short[] ret = new short[3];
		if (flag)
		{
			ret[0] =  (short)game.getRandom(areaX);
			ret[1] = (short)game.getRandom(areaY);
		}
		else
		{
			ret[0] = (short)xx;
			ret[1] = (short)yy;
		}
		int angle = Loader.getAngle(x, y, ret[0], ret[1]);	
		ret[2] = 3;
		if (angle < 30 && angle >= 0 || angle >= 330)			ret[2] = 2;
		if (angle >= 160 && angle <= 200)						ret[2] = 0;
		if (angle > 200 && angle < 330)							ret[2] = 1;
		direct = ret[2];
		return ret;
	}
	
	public boolean testClick(final int downX, final int downY)
	{
		boolean z = false;
		if (type == 5)
		{
			int localX = downX - p.area[0];
			int localY = downY - p.area[1];
			// The hit box is the rectangle of size dx by dy at (bearX, bearY) in area-local
			// coordinates, with 5 px of slack on its left and top edges.
			if (localX <= (bearX + dx) && localY <= (bearY + dy) && bearX <= (localX + 5) && bearY <= (localY + 5))
			{
				addEvent();
				z = true;
			}
		}
		return z;
	}
}
