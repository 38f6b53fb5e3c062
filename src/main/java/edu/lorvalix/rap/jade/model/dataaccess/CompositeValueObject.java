/*
 * A value object for one desc whose values are an ordered list of child value objects.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.ArrayList;
import java.util.Iterator;

public class CompositeValueObject extends ValueObjectImpl{
    private ArrayList valueObjects = null;
    
    public CompositeValueObject(DataDesc desc){
        super(desc);
        this.valueObjects  = new ArrayList();
    }
    
    /**
     * Returns an Iterator over the children, not a collection, so callers must cast it to
     * Iterator.
     */
    public Object getValues(){ return valueObjects.iterator(); }
    public Iterator getValueObjectIterator(){return valueObjects.iterator();}
    public void addValueObject(ValueObject vo){valueObjects.add(vo);}
    public boolean removeValueObject(ValueObject vo){
        return valueObjects.remove(vo);
    }
    public ValueObject getValueObject(int i){return (ValueObject)valueObjects.get(i);}
}
