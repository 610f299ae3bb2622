/*
 * Plain data holder for one product record. It holds a type, uid, category id, several text
 * fields, Long date and image values, a deleted flag, and best-before data both as a number and as
 * a string. The constructor routes every argument through its setter instead of assigning fields
 * directly.
 */
package at.ages.produktwarnung.model;

public class Item
{
	
	private int		type;
	/**
	 * The boxed Long fields can hold null, unlike the primitive type and category.
	 */
	private Long	uid;
	private String	name;
	private int		category;
	private String	reason;
	private Long	date;
	private Long	image;
	private String	description;
	private String	manufacturer;
	private String	traffic;
	private String	batchnumber;
	/**
	 * Always set from a primitive boolean, so it is non-null after construction; isDeleted relies
	 * on that when it unboxes the value.
	 */
	private Boolean	deleted;
	private String	copyright;
	/**
	 * The constructor takes a primitive long here, so this is non-null after construction unless
	 * setBestbefore(null) is called later.
	 */
	private Long bestbefore;
	private String bestbefore_string;
	private String	moreinfotitle;
	private String	moreinfo;
	
	
	/**
	 * Arguments are positional and many share a type, so swapping two String arguments such as
	 * reason and description compiles without error. deleted and bestbefore are autoboxed from
	 * primitives.
	 */
	public Item(int type, Long uid, String name, int category, String reason, Long date, Long image, String description, String manufacturer, String traffic, String batchnumber, boolean deleted, String copyright, long bestbefore,String bestbefore_string, String moreinfotitle, String moreinfo)
	{
		this.setType(type);
		setUid(uid);
		setName(name);
		setCategory(category);
		setReason(reason);
		setDate(date);
		setImage(image);
		setDescription(description);
		setManufacturer(manufacturer);
		setTraffic(traffic);
		setBatchnumber(batchnumber);
		setDeleted(deleted);
		setCopyright(copyright);
		setBestbefore(bestbefore);
		// The setters for the last three fields are named setBestbeforestring, setMoreInfoTitle
		// and setMoreInfo. Their getters are getBestbeforestring, getMoreinfotitle and
		// getMoreinfo, which differ in case.
		setBestbeforestring(bestbefore_string);
		setMoreInfoTitle(moreinfotitle);
		setMoreInfo(moreinfo);
	}
	public Long getUid()
	{
		return uid;
	}
	public void setUid(Long uid)
	{
		this.uid = uid;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public int getCategory()
	{
		return category;
	}
	public void setCategory(int category)
	{
		this.category = category;
	}
	public String getReason()
	{
		return reason;
	}
	public void setReason(String reason)
	{
		this.reason = reason;
	}
	public Long getDate()
	{
		return date;
	}
	public void setDate(Long date)
	{
		this.date = date;
	}
	public Long getImage()
	{
		return image;
	}
	public void setImage(Long image)
	{
		this.image = image;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public String getManufacturer()
	{
		return manufacturer;
	}
	public void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;
	}
	public String getTraffic()
	{
		return traffic;
	}
	public void setTraffic(String traffic)
	{
		this.traffic = traffic;
	}
	public String getBatchnumber()
	{
		return batchnumber;
	}
	public void setBatchnumber(String batchnumber)
	{
		this.batchnumber = batchnumber;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * Unboxes the Boolean field, which the constructor and setter always fill from a primitive.
	 */
	public boolean isDeleted()
	{
		return deleted;
	}
	
	
	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}
	public String getCopyright()
	{
		return copyright;
	}
	public void setCopyright(String copyright)
	{
		this.copyright = copyright;
	}
	public Long getBestbefore()
	{
		return bestbefore;
	}
	/**
	 * Accepts null, unlike the constructor, which always supplies a value.
	 */
	public void setBestbefore(Long bestbefore)
	{
		this.bestbefore = bestbefore;
	}
	public String getBestbeforestring()
	{
		return bestbefore_string;
	}
	public void setBestbeforestring(String bestbefore_string)
	{
		this.bestbefore_string = bestbefore_string;
	}

	public void setMoreInfoTitle(String moreinfotitle)
	{
		this.moreinfotitle = moreinfotitle;
	}
	public String getMoreinfotitle()
	{
		return moreinfotitle;
	}
	
	public void setMoreInfo(String moreinfo)
	{
		this.moreinfo = moreinfo;
	}
	public String getMoreinfo()
	{
		return moreinfo;
	}
}
