/*
 * Contract for objects that visitors traverse: accept a visitor, expose child visitables, hold a
 * VisitorLock that visitors check against their lock type, and manage VisitableListeners.
 */
package edu.lorvalix.rap.jade.controller.visitor;

import java.util.List;

public interface Visitable
{
    public static final String IS_LOCKABLE_XML_ATTR = "isLockable";

    public void acceptVisitor( Visitor visitor );
    public void addVisitableListener( VisitableListener listener );
    public List getChildVisitables();
    public VisitorLock getVisitorLock();
    public void setVisitorLock( VisitorLock visitorLock );
    public boolean isLockable();
    public void removeVisitableListener( VisitableListener listener );
    public void removeAllVisitableListeners();
}
