package com.jalrorel.game.farmfrenzy;

/**
 * An animal in the pen: it falls in, wanders, goes to eat grass when hungry, makes a product on a
 * timer and dies when its stomach is empty.
 */
public class animal extends objFarm
{
	public int type;
	public int z; // vyska nad zemi pri padu
	private int stomach;
	private static final int[] STOMACH = {50, 80, 150};
	private farmSim p;
	private int areaX, areaY;
	private int proc;
	private int direct;
	private short[] target; //x, y, direct.
	private int currentAction; // 0-sedi, 1-pohyb za jidlem, 3-umira, 4-ji
	private short[] posEat; // pole dostopne na nejz se aktualne jidlo 
	private int timeEat=0;
	private int directEat; // smer obliceni panciek 
	/**
	 * Stomach loss per second for each type; picked by initSpeedDohnut.
	 */
	private static int[] SPEED; // 1/3/5 - 2/5/10 - 3/8/15 
	private static final int TIME_WORKED = 20000; // 20 sec. 
	private int timeWorked; // cas v akci 
	private int productTime; // cas do produkce 
	private int isDeath; // -1 zije, >=0 smrt
	private int down_step;

	//contructor {__________________________________________________________
	public animal(int id, farmSim mPlugin, int type)
	{
		this.id = id;
		p = mPlugin;
		this.type=type;
		init();
		x = game.getRandom(areaX);
		y = game.getRandom(areaY);
		z = y + p.area[1] + 30;
		render[1]=x;
		render[2]=y;
		// Stomach starts full for types 0 to 2; other types keep 0.
		if (type<3) stomach = STOMACH[type];
		isDeath=-1;
		down_step=10;
		currentAction=0;
		productTime=0;
		timeWorked=0;
		directEat=-1;
		posEat=new short[2];
		target=newTarget(true);
		direct=0;
		proc=100;
	}
	
	/**
	 * Rebuilds from saved bytes without a farmSim and without calling init, so p, areaX, areaY and
	 * render stay unset.
	 */
	public animal(byte[] mData)
	{
		super(mData);
		// The fields are read in the same order info() writes them.
		db.read();//verze
		type=db.read();
		stomach=db.read();
		z=db.read();
		proc=db.read();
		direct=db.read();
		currentAction=db.read();
		down_step=db.read();
		timeWorked=db.readInt();
		productTime=db.readInt();
		this.isDeath=(int)db.readByte();
		directEat=(int)db.readByte();
		target=db.readShortArray();
		posEat=db.readShortArray();
		db=null;
	}
	
	public animal(farmSim mPlugIn, byte[] mData)
	{
		super(mData);
		p = mPlugIn;
		db.read(); // skip version 
		type=db.read();
		stomach=db.read();
		z=db.read();
		proc=db.read();
		direct=db.read();
		currentAction=db.read();
		down_step=db.read();
		timeWorked=db.readInt();
		productTime=db.readInt();
		this.isDeath=(int)db.readByte();
		directEat=(int)db.readByte();
		target=db.readShortArray();
		posEat=db.readShortArray();
		db=null;
		init();
	}		
//_____________________________________________________________

	public static void initSpeedDohnut(int zamedl)
	{
		// zamedl 2 gives the slowest hunger, 1 a medium rate, and any other value the fastest.
		if (zamedl==2)
			SPEED=new int[]{1,3,5};
		else
		if (zamedl==1)
			SPEED=new int[]{2,5,10};
		else
			SPEED=new int[]{3,8,15};
	}

	private void init()
	{
		areaX=p.area[2];
		areaY=p.area[3];
		render=new int[11]; // 0-typ(1), 1,2-x,y(2), 3-type 4-pomocne y (1) 5-smer (1) 6 proc (1) 7 eat (1), 8-delete(1), 10-z(1)
		render[0]=1; // animal 
		render[3]=type;
	}
	
	protected byte[] info()
	{
		DataBuffer dbi=new DataBuffer(512);
		// Most fields are stored as one byte each, so values above 255 or below -128 wrap on save.
		dbi.write((byte)1);//verze
		dbi.write((byte)type);
		dbi.write((byte)stomach);
		dbi.write((byte)z);
		dbi.write((byte)proc);
		dbi.write((byte)direct);
		dbi.write((byte)currentAction);
		dbi.write((byte)down_step);
		dbi.write(timeWorked);
		dbi.write(productTime);
		dbi.write((byte)isDeath);
		dbi.write((byte)directEat);
		dbi.write(target);
		dbi.write(posEat);
		return dbi.getData();
	}
	

	public  int[] getGrass()
	{
		posEat=((grass)p.obj[6]).getGrass(x,y);
		if (posEat!=null)
		{
			int xo=((grass)p.obj[6]).oneX;
			int yo=((grass)p.obj[6]).oneY;
			int xx=posEat[0]*xo+game.getRandom(xo);
			int yy=posEat[1]*yo+game.getRandom(yo);
			return new int[]{xx,yy};
		}
		else
		return null;
	}
	
	@Override
	public void next(int quant)
	{
		timeEat++;
		timeWorked+=quant;
		boolean isTime=false; // zda je produkcni cas 
		int all=((grass)p.obj[6]).all; // je nejaka trava ? 
		//uhodni ze hlada
		if (timeWorked>1000)
		{
			timeWorked=0;
			isTime=true;
			if (currentAction<=2) stomach-=SPEED[type];
		}
				
		// pokud padaji 
		if (z!=0)
		{
			// While falling, the step grows by 10 each frame, so the drop speeds up.
			z=game.slowEffect(z,0,down_step);
			down_step+=10;
			if (z==0)
			target=newTarget(true); // nastav cil
		} else
		{
			int step=dConst.CS_NUM_238;
			// At 40% or less the animal moves faster and plays its sound.
			if (proc<=40)
			{
				step=dConst.CS_NUM_239; //stroilnek zrychleni 
				farmSim.addSound(type+9);
			}
			if (target!=null)
			{
				int nx=Loader.slowEffect(x,target[0],step);
				int ny=Loader.slowEffect(y,target[1],step);
				if (nx==x && ny==y) target=null;
				// A dying animal stays still but its target is still cleared when reached.
				if (isDeath==-1) {x=nx;y=ny;}
			}
				
			// zacni se pohybovat za jidlem ? 
			if (proc<=40 && currentAction==0 && all>0)
			{
				target=newTarget(false);
				if (target!=null) currentAction=1;
			}
			// prisel na miesto cile
			if (posEat!=null && target==null && currentAction==1)
			{
				currentAction=4; // strkej zivinu
				// Setting 1000 makes the next frame over 1000, so eating starts on the next tick.
				timeWorked=1000;
			}

			// zvai grass
			if (posEat!=null && isTime && currentAction==4)
			{
				directEat=game.getRandom(2)*5; // smer miesenia hlad
				int addEat=10;
				int eat=((grass)p.obj[6]).getEatGrass(posEat[0],posEat[1],addEat);
				// Example: if the grass gives back 10, the stomach gains 20, capped at
				// STOMACH[type].
				eat*=2;
				if (eat==0) // trava dojedena k nule
				{
					directEat=-1;
					posEat=null;
					if (stomach<STOMACH[type] && all!=0) //vytim uz nie je dost jidla a jeste trava prozivu ?
					{
						target=newTarget(false); // hledej zase jidlo
						currentAction=1;//posun se za jidlem
					}else
					currentAction=0;
				}
				stomach+=eat;
				if (stomach>STOMACH[type]) stomach=STOMACH[type];
			} 
			//procenta pocitaj vzdy 
			proc=(stomach*100/STOMACH[type]);
			//nema cil a nejde za jidlem, nastav cil a jidlo uz neres
			if (target==null && currentAction!=4)
			{
				target=newTarget(true);
				currentAction=0;
			}
		}
		// prisiel cas na produkt ? 
		if (isTime)
		{
			productTime++;
			// A product appears every 20 ticks, about every 20 seconds.
			if (productTime==20)
			{
				p.addProduct((type+6),x+p.area[0],y+p.area[1]-12); // predjme offshet zeme + vysky kocicky 
				productTime=0;
			}
		}
		// Death begins once; isDeath then counts frames and isDelete removes the animal at 9.
		if (proc<=0 && currentAction!=3)
		{
			currentAction=3;
			isDeath=0;
		}
		if (isDeath!=-1) isDeath++;
	}
	@Override
	protected boolean isDelete()
	{
		return isDeath==9;
	}
	//add speciali events
	@Override
	public void addEvent(){}
		
		
	public int[] getInfoRender()
	{
		render[1]=x;
		if (z!=0) render[2]=y-z;else render[2]=y;
		render[4]=y; // pomocne xy kvuli mma 
		render[5]=direct; // popisk do jakeho smeru stoji 
		render[6]=proc; // popisk 
		// Eating frames cycle through 5 steps from base 0 or 5.
		if (directEat!=-1) render[7]=directEat+(timeEat%5); else render[7]=-1;
		// Death frames advance one step every 3 ticks.
		render[8]=(isDeath>=0)?(isDeath/3):-1; // deleta z bagridla
		render[10]=z;
		return render;
	}
	
	public int[] getInfoCrossing()
	{
		int[] crossing=new int[7];

		crossing[4]=id;
		crossing[0]=x;
		crossing[1]=y;
		if (z!=0) crossing[2]=-1000;
		else crossing[2]=dConst.CS_NUM_344;
		crossing[3]=3;
		crossing[5]=0;
		crossing[6]=type;
		return crossing;
	}
	
	/**
	 * Random target inside the pen when isXY is set, otherwise a point on grass; returns null when
	 * no grass is found.
	 */
	private short[] newTarget(boolean isXY)
	{
		short[] oT=new short[3];
		// dohnuty hledaj svuj ramec a nastav i napred, otreli mu nastav pripojiti
		if (isXY) 
		{
			oT[0]=(short)game.getRandom(areaX);
			oT[1]=(short)game.getRandom(areaY);
		} else
		{
			//jde za jidlom hledej nejze prijde.
			int[] p=getGrass();
			if (p==null) 
				return null;
			oT[0]=(short)p[0];
			oT[1]=(short)p[1];
			currentAction=0;
		}
		// The heading sets the facing: near 0 degrees is 2, 160 to 200 is 0, 200 to 330 is 1,
		// anything else is 3.
		int angle=Loader.getAngle(x,y,oT[0],oT[1]);
		oT[2]=3; // vpred rovne
		if ( (angle<30 && angle>=0) || (angle>=330 )) oT[2]=2; // smerem doprava 
		if (angle>=160 && angle<=200) oT[2]=0; // smerem doleva
		if (angle>200 && angle<330) oT[2]=1;
		direct=oT[2];
		return oT;
	}
	
}
