/*
 * Builds an indented text dump of an object graph by reflection. parseObj prints the class name;
 * then, for that class and each superclass, parseIt lists the declared fields. It recurses through
 * parseObj, parseArray and parseVector for object, array and Vector values. The indentation depth
 * and the set of objects being dumped are static, shared by every call, so each method raises the
 * depth on entry and lowers it before returning.
 */
package edu.lorvalix.rap.util.io;

import edu.lorvalix.rap.util.log.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

public class ObjectParser
{
    private final static String pad = "  ";
    /**
     * Starts at -2 because parseObj adds 2 before indenting, so a top-level call gets zero pads.
     */
    private static int level = -2;
    /**
     * Objects whose dump is in progress on the current path, compared by identity.
     */
    private static Map onPath = new IdentityHashMap();

    public static String parseObj (Object obj)
    {
	StringBuffer resultString = new StringBuffer("");
	StringBuffer head = new StringBuffer("");
	boolean entered = false;
	level += 2;
	try
	{
	for (int i = 0 ; i < level ; i++)
	    head.append(pad);

	// A reference back to an object still being dumped higher up prints one line instead of
	// recursing. Siblings that share an object are each expanded, because the object leaves the
	// map once its own dump ends.
	if (obj != null && onPath.containsKey(obj))
	    resultString.append(head + "Object of class : " + 
				   obj.getClass().getName() + " (already on the current path)\n");
	else if (obj != null)
	{
	    onPath.put(obj, obj);
	    entered = true;
	    Class cls = obj.getClass();	
	    resultString.append(head + "Object of class : " + 
				   cls.getName() + "\n");

	    while (cls != null)
	    {
	        parseIt(resultString, head, cls, obj);
		cls = cls.getSuperclass();
	    }  //while cls != null
	}  //if obj != null
	else
	    resultString.append(head + "null\n");
	
	}
	finally
	{
	    // Restores the depth and the path even if the dump throws, so later calls start from the
	    // same state.
	    if (entered)
		onPath.remove(obj);
	    level -= 2;
	}
	return resultString.toString();
    }

    private static void parseIt(StringBuffer resultString, StringBuffer head,
				Class cls, Object obj)
    {
	Field[] flds = cls.getDeclaredFields();

	for(int i = 0 ; i < flds.length ; i++)
	{
	    Object o = null;
	    boolean tryToParse = true;
	    // Private fields are reported by name only and never read. A protected field is probed
	    // with a read, and is reported as protected only if that access is refused.
	    if (Modifier.isPrivate(flds[i].getModifiers()))
	    {
		resultString.append(head + flds[i].getName() +
				       " : PRIVATE ATTRIBUTE\n");
		tryToParse = false;
	    }
	    else if (Modifier.isProtected(flds[i].getModifiers()))
	    {
		try
		{
		    flds[i].get(obj);
		}
		catch (IllegalAccessException ile)
		{
		    resultString.append(head + flds[i].getName() + 
					   " : PROTECTED ATTRIBUTE\n");
		    tryToParse = false;
		}
	    }

	    if (tryToParse == true)
	    {
	      try
		{
		  if( flds[i].getType().isPrimitive() )
		    {
		      // get boxes the primitive, so the boxed type picks the accessor; other primitive
		      // types print through the boxed value's toString.
		      if (flds[i].get(obj) instanceof Integer)
			resultString.append(head + flds[i].getName() + " =: " + flds[i].getInt(obj) + "\n");
		      else if (flds[i].get(obj) instanceof Float)
			resultString.append(head + flds[i].getName() + " =: " + flds[i].getFloat(obj) + "\n");
		      else if (flds[i].get(obj) instanceof Double)
			resultString.append(head + flds[i].getName() + " =: " + flds[i].getDouble(obj) + "\n");
		      else
			resultString.append(head + flds[i].getName() + " =: " + flds[i].get(obj) + "\n");
		    }
		  else
		    {
		    o = flds[i].get(obj);
		    if( flds[i].getType().isArray() )
		      {
			// Element 0 decides whether to print hex. For an empty array this read throws, the
			// catch below logs it, and the field prints nothing; a null array prints nothing too.
			if (o != null)
			  if (Array.get(o, 0) instanceof Byte)
			    resultString.append(head + flds[i].getName() + " =: 0x" + makeHexString((byte[]) o) + "\n");
			  else
			    {
			      resultString.append(head + flds[i].getName() + "::\n");
			      resultString.append(parseArray(o)); 
			    }
		      }	
		    else 
		      if (o instanceof String)
			 resultString.append(head + flds[i].getName() + " =: '" + o.toString() + "'\n");
		      else
		  	if (o instanceof Vector)
			{
			if (o != null)
			{
			    resultString.append(head + flds[i].getName() + "::\n");
			    resultString.append(parseVector((Vector) o));
			}
			}
		  	else
			{
			    resultString.append(head + flds[i].getName() + "::\n");
			    resultString.append(parseObj(o));
			}
		  }
	    }
	    catch (Throwable thr)
		{
		Log.error("parseIt() : ", thr);
		}
	    }
	}
    }
    
    private static String parseArray(Object obj)
    {
	StringBuffer resultString = new StringBuffer("");
	StringBuffer head = new StringBuffer("");
    
	try
	{
	    // Raises the depth by one, half a parseObj step, so the [i] labels sit between the field
	    // name and the element dumps.
	    level++;
	    for (int i = 0 ; i < level ; i++)
		head.append(pad);
	    
	    for (int i = 0 ; i < Array.getLength(obj) ; i++)
	    {
		resultString.append(head + "[" + i + "]\n" + 
				       parseObj(Array.get(obj, i))); 
	    }    
	}
	catch (Throwable thr)
	{
	    Log.error("Parsing Array : ", thr);
	}
	level--;
	return resultString.toString();
    }

    private static String parseVector(Vector v)
    {
	StringBuffer resultString = new StringBuffer("");
	StringBuffer head = new StringBuffer("");
	
	try
	{
	    level++;
	    for (int i = 0 ; i < level ; i++)
		head.append(pad);

	    for (int i = 0; i < v.size(); i++)
		resultString.append(head + ".elementAt(" + i + ")\n" +
				       parseObj(v.elementAt(i)));
	}
	catch (Throwable thr)
	{
	    Log.error("Parsing Vector : ", thr);
	}

	level--;
	return resultString.toString();
    }

    /**
     * Emits two lowercase hex digits per byte. The sign bit is masked off and added back as 0x80,
     * so the high nibble is 0 to 15. For 0xAB: 0x2B + 0x80 = 171, and 171 / 16 = 10 gives 'a',
     * then the low nibble gives 'b'.
     */
    public final static String makeHexString(byte[] raw)
    {
      String byteString = new String("");
      for(int i=0;i<raw.length;i++)
      {
        int hi, lo;
        hi  = raw[i] & 0x7f;

        if ((raw[i] & 0x80) == 0x80)
            hi = (hi + 0x80) / 0x10;
        else
            hi = hi / 0x10;

	lo = raw[i] & 0x0f;
        byteString += Integer.toHexString(hi) + Integer.toHexString(lo);
       }
       return(byteString);
    }
}
