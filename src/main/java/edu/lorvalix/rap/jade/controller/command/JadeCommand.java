package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * JadeCommand is the abstract parent class for Jade Command design pattern items.  The
 * Command pattern allows the separation of request initiation and execution of that 
 * request.  The default implementation has the following features:
 * <UL>
 *    <LI> ability to contain one or more target objects for the command to act on.
 *    <LI> ability to specify that the command is not cache invalidating.
 *    <LI> ability to specify that the command is cancelled.
 *    <LI> XML persistence for serialization of command settings (the targets must be managed by the application).
 *    <LI> Execution logic is provided by the concrete subclass and 
 *         hosted in the required execute() method.
 *    <LI> Inherit implementation of the equals() method from java.lang.Object
 *    <LI> A JadeCommand implements java.lang.Comparable so that JadeCommands
 *         can be ordered by their priority.
 * </UL>
 */
public abstract class JadeCommand 
extends JadeXMLizableImpl
implements Runnable, Comparable {

    /**
     * One logger for all commands, used for the clamping warnings in setPriority and for failures
     * caught in run().
     */
    private static final Logger _log 
        = Logger.getLogger( JadeCommand.class.getName() );

    public static final String JADE_CMD_ELMT_NAME   = "JadeCommand";
    public static final String PRIORITY_ATTR        = "Priority";
    public static final String CACHE_INVAL_ATTR     = "isCacheInvalidating";
    public static final String NAME_ATTR            = "name";
    
    /**
     * Priority levels. setPriority clamps any int into LOW..HIGH, and compareTo orders by these
     * numbers, so HIGH (3) compares greater than LOW (1).
     */
    public static final int LOW  = 1;
    public static final int NORMAL = 2;
    public static final int HIGH = 3;
    
    /**
     * When the constructor gets a non-null list, this field is that same list object and is not
     * copied. The caller and this command then share its contents.
     */
    private List                        _targets;
    private boolean                     _isCacheInvalidatingCommand;
    private int                         _priority;
    private boolean                     _cancelled;
    private String                      _name;
    private List<JadeCommandNameListener> _nameListeners;
    private String                      _jamId;
    
    /**
     * Constructor.  Events created with this constructor
     * are cache invalidating by default.
     */
    public JadeCommand() {
        // Passing null keeps the fresh empty ArrayList, so addTarget always has a modifiable list
        // to add to.
        this( null );
    }
    
    /**
     * Constructor.  Events created with this constructor
     * are cache invalidating by default.
     * 
     * @param targets The List of one or more target objects which the 
     * command will act upon.
     */
    public JadeCommand( List targets ) {
        // An empty list is created first so that a null argument still leaves a usable, empty
        // target list.
        _targets = new ArrayList();
        _isCacheInvalidatingCommand = true;
        _priority = NORMAL;
        _cancelled = false;
        _name = "";
        _nameListeners  = new ArrayList<JadeCommandNameListener>();
        _jamId = null;
        
        // A non-null list replaces the default by reference. Later addTarget and removeTarget
        // calls change the caller's list.
        if( targets != null ) {
            _targets = targets;
        }
    }

    /**
     * Method to return the XML element name
     * @return The String descriptor of the XML element name
     */
    final public String getXMLElementName() {
        return( JadeCommand.JADE_CMD_ELMT_NAME );
    }
    
    /**
     * Sets the name of this JadeCommand, the command subclass will
     * have its name as a part of the getXMLElementName( ). The name
     * comes in handy when generating warnings, aborts, or done messages during
     * its execution.
     * @param name The name of the command.
     */
    public void setName(String name) {
        // Null and "" are ignored, so once a name is set it can never go back to "". No listener
        // is notified in that case.
        if (name == null || name.equals("")) {
            return;
        }
        _name = name;
        // Listeners run after the field is updated, so getName() inside a callback already returns
        // the new name. They fire on every accepted call, even when the name is unchanged.
        fireNameChanged();
    }
    
    /**
     * Gets the name of this JadeCommand, the command subclass will
     * have its name as a part of the getXMLElementName( ). The name
     * comes in handy when generating warnings, aborts, or done messages during
     * its execution.
     * 
     * @return the name of the command.
     */
    public String getName() {
        return _name;
    }
    
    
    /**
     * This method intializes this JadeCommands members and its parent classes members
     * with the XML persistent fields. Subclasses of JadeCommand must
     * call super.initFromXML( ... ).
     * @param element The root element which describes this object
     * @param bucket The container used in initializing references to other objects.
     * @throws Exception if an issues occurs creating this XMLizable's persistent representation.
     */
    public void initFromXML( Element element, Map bucket )
    throws Exception {
        // Call the parent first so base state exists before these attributes are applied. Each
        // attribute is optional, and a missing one keeps the constructor default (NORMAL, true,
        // "").
        super.initFromXML( element, bucket );
        
        Attribute priorityAttr = element.getAttribute( PRIORITY_ATTR );
        if( priorityAttr != null ) {
            // Goes through setPriority, so a stored value such as "7" is clamped to HIGH.
            // Non-numeric text throws out of this method.
            this.setPriority( priorityAttr.getIntValue() );
        }

        Attribute cacheInvalAttr = element.getAttribute( CACHE_INVAL_ATTR );
        if( cacheInvalAttr != null ) {
            this.setIsCacheInvalidatingCommand( cacheInvalAttr.getBooleanValue() );
        }
    
        // Goes through setName, so an empty name attribute leaves the current name and notifies no
        // listener.
        final Attribute nameAttr = element.getAttribute( NAME_ATTR );
        if (nameAttr != null) {
            setName( nameAttr.getValue() );
        }
}

    /**
     * This method is invoked once all constructor invocations have 
     * finished so that references can be fully resolved after all
     * objects have been constructed.  For example, if classC needs
     * to reference classA and classB, then the initFromXML() method
     * of class C will call resolveXRefs() when the constructor
     * for class C is invoked, but this will be only after the 
     * initFromXML() is called for classes A and B. Subclasses 
     * must call super.resolveXMLObjectRefs( ... ).
     * 
     * @param rootElement used to attempt to resolve build references from root element
     * @param bucket A Map of XMLized objects known to the application.
     * @throws Exception if the Element is null or malformed.
     */    
    public void resolveXMLObjectRefs( Element rootElement, Map bucket ) 
    throws Exception {
        // Holds no references of its own. Subclasses still call it so the parent chain is
        // resolved.
        super.resolveXMLObjectRefs( rootElement, bucket );
    }

    /**
     * Allows a subclass to add a target.
     * @param target The object that is to have this JadeCommand execute upon.
     */
    protected void addTarget( Object target ) {
        // Null targets are dropped, so this path never stores null.
        if( target != null ) {
            _targets.add( target );
        }
    }

    /**
     * Provides the implementation that will perform the command's actions.  This method
     * will contain the convienence features of a subclass's execute method.
     * @throws Exception if an issues occurs executing the command.
     */
    abstract public void execute() 
    throws Exception;
    
    /**
     * @return the jamId that this JadeCommand is associated with.
     */
    public String getJAMId() {
      return _jamId;
    }
    
    /**
     * Accessor to the unmodifiable in-memory list of all the single
     * targets associated with this JadeCommand. This method provides
     * a read-only interface to protected member variable _targets.
     * Hence subclasses must use this method when accessing the
     * targets for the JadeCommand.
     * 
     * @return an unmodifiable List of target objects contained in this command.
     */
    protected List getTargets() {
        // This is a read-only view, not a copy. Later adds and removes show through it.
        return( Collections.unmodifiableList( _targets ) );
    }
    
    /**
     * Indicates whether or not this is a cache invalidating
     * command. By default this returns <code>true</code>
     * thus indicating that this JadeCommand is a cache invalidating command.
     * A cache invalidating command determines whether oor not the
     * product cache is cleared when the command is executed.
     * 
     * @return <code>true</code> if this JadeCommand is cache invalidating and 
     *         <code>false</code>
     */
    public boolean isCacheInvalidatingCommand() {
        return( _isCacheInvalidatingCommand );
    }
    
    /**
     * Mutator to specify for this JadeCommand as to whether it 
     * is cache invalidating, and thus clears the product cache
     * upon its execution.
     * @param cacheInvalidating <code>true</code> if this JadeCommand
     * should invalidate the product cache upon its execution and
     * <code>false</code>
     */
    public void setIsCacheInvalidatingCommand( boolean cacheInvalidating ) {
        _isCacheInvalidatingCommand = cacheInvalidating;
    }
    
    /** 
     * Implementation for the cancel semantics of this JadeCommand.
     */
    public void cancel() {
        // Only sets a flag. run() checks it once, before execute(), so a cancel after execution
        // has started does not stop it unless execute() itself checks isCancelled().
        _cancelled = true;
    }
    
    /**
     * @return <code>true</code> indicates the command has been cancelled before execution,
     *     <code>false</code> indicates otherwise.
     */
    public boolean isCancelled() {
        return( _cancelled );
    }

    /**
     * @return a int from {LOW, NORMAL, HIGH} indicating the priority of the ProductCommand
     */
    public int getPriority() {
        return( _priority );
    }
    
    /**
     * Sets the priority of the JadeCommand.
     * @param priority an int one of {LOW, NORMAL, HIGH} for identifying the importance of the command.
     */
    public void setPriority( int priority ) {

        // Out-of-range values are clamped with a developer warning. For example, 0 becomes LOW and
        // 5 becomes HIGH.
        if (priority < LOW) {
            
            _log.log( RapLogLevel.DVLPR_WARNING, 
                    "Priority '" + priority + 
                    "' is less than the lowest priority '" + 
                    LOW + 
                    "'; setting priority to '" + LOW + "'" );
            priority = LOW;
        } else if (priority > HIGH) {
            
            _log.log( RapLogLevel.DVLPR_WARNING, 
                    "Priority '" + priority + 
                    "' is greater than the highest priority '" + 
                    HIGH + 
                    "'; setting priority to '" + HIGH + "'" );
            priority = HIGH;
        }
        _priority = priority;
    }
    
    /**
     * Removes this JadeCommand's specified target object.
     * @param target The Object to have removed from this JadeCommand's
     * collection of targets.
     * 
     * @return <code>true</code> if the specified Object was
     *         added to the this JadeCommand target collection and
     *         <code>false</code> if the specified object is <code>null</code>.
     */
    protected boolean removeTarget( Object target ) {
        boolean removed = false;
        
        if( target != null ) {
            // List.remove removes only the first equal element, so a target added twice is still
            // present after one call.
            removed = _targets.remove( target );
        }
        
        return( removed );
    }
    
    /**
     * Removes all this JadeCommand's specified target objects.
     */
    public void removeAllTargets() {
        _targets.clear();
    }
    
    /**
     * Required by JadeCommands to aid in running themselves on a
     * background thread.
     */
    final public void run() {
        // Final so every pooled command goes through the cancel check and this error handling.
        // Nothing thrown by execute() reaches the executor, so a Future from submit completes
        // normally even when execute() failed.
        try {
            if (!isCancelled()) {
                this.execute();
            }
        } catch( OutOfMemoryError oome ) {
          // Reports to the JAM looked up by this command's jamId, so setJAMId must have been
          // called before the command runs.
          JAMLocator.getJAMLocator().getJAM( getJAMId() ).outOfMemoryErrorOccured();
        } catch( InterruptedException ie ) {
          // Interruption of a cancelled command is expected, so the stack trace is printed only
          // when the command was not cancelled.
          if (!isCancelled()) {
            ie.printStackTrace();
          }
        } catch( Throwable t ) {
            // Every other exception or Error is logged here and swallowed.
            _log.severe( "JadeCommand threw the following exception in JadeCommand.run(): " );
            LoggerUtils.logStackTrace( _log, t );
        }
    }

    /**
     * Sets which JAM that this JadeCommand corresponds to. This
     * is used to look up the correct JAM when this JadeCommand 
     * is executing in a pool.
     * 
     * @param jamId The jamId that this JadeCommand corresponds to.
     */
    public void setJAMId( String jamId ) {
      _jamId = jamId;
    }
    
    /**
     * Compares this JadeCommand to another by priority
     * 
     * @return 0 if equal, -1 if this JadeCommand is lower priority, or
     * 1 if this JadeCommand is higher priority.
     */
    public int compareTo( Object obj ) {

        // A non-JadeCommand compares as equal rather than throwing.
        if (!(obj instanceof JadeCommand)) {
            return 0;
        }
        JadeCommand jc = (JadeCommand) obj;

        // Ascending order puts LOW first. For example, NORMAL (2) against HIGH (3) returns -1.
        if (getPriority() < jc.getPriority()) {
          return( -1 );
        } else if (getPriority() > jc.getPriority()) {
          return( 1 );
        } else {
          return( 0 );
        }
    }
    
    /**
     * Base class is responsible for creating the root XML element
     * and adding all generic (base class) attributes.  Subclasses
     * must override this method and call <code>super.toXML(...)</code>,
     * which gets the value of the root element and then build and
     * subclass-specific attributes before returning the root element.
     * If a subclass has no additional metadata to add, the subclass
     * does not need to override this method.  However, all command
     * classes contain some targeting information and data, and thus
     * this method must often be overridden.
     * 
     * @param bucket The container used in hashing references to other XML objects.
     * @return the root XML element of this object.
     */
    public Element toXML( Map bucket ) {
        Element ourElement = super.toXML( bucket );
        if( null == ourElement ) {
            // A null element from the parent is passed through unchanged.
            return( null );
        }
        // Values are written as text, such as "2" and "true", under the same attribute names
        // initFromXML reads. The getters are used, so a subclass that overrides
        // isCacheInvalidatingCommand() is written with its override's value.
        ourElement.setAttribute( PRIORITY_ATTR, "" + this.getPriority() );
        ourElement.setAttribute( CACHE_INVAL_ATTR, "" + this.isCacheInvalidatingCommand() );
        // An unset name is written as "". On reading, setName ignores "", so the default survives
        // a round trip.
        ourElement.setAttribute(NAME_ATTR, getName());
        
        return( ourElement );
    }
    
    /**
     * Adds a JadeCommandNameListener to this JadeCommand.
     */
    public void addJadeCommandNameListener(JadeCommandNameListener lister) {
        // Null listeners are ignored. Duplicates are kept and notified once per registration.
        if (lister != null) {
            _nameListeners.add(lister);
        }
    }
    
    /**
     * Removes a JadeCommandNameListener from this JadeCommand.
     */
    public boolean removeJadeCommandNameListener(JadeCommandNameListener lister) {
        if (lister != null) {
            return _nameListeners.remove(lister);
        }
        return false;
    }
    
    /**
     * Removes all of the JadeCommandNameListeners from this JadeCommand.
     */
    public void clearJadeCommandNameListeners() {
        _nameListeners.clear();
    }
    
    /**
     * Give the JadeCommandNameListeners notice that our name has changed.
     */
    private void fireNameChanged() {
        // Iterates the live ArrayList, whose iterator is fail-fast. A listener must not add or
        // remove name listeners from inside commandNameChanged.
        Iterator<JadeCommandNameListener> listerIter = _nameListeners.iterator();
        while (listerIter.hasNext()) {
            final JadeCommandNameListener lister =  listerIter.next();
            lister.commandNameChanged(this);
        }
    }
}
