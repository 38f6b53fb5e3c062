package edu.lorvalix.rap.jade.xform;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

////////////////////////////////////////////////////////////////////
/**
 * Composite transforms
 */
public class CompositeXform
        extends Xform
{

    //
    // instance data
    //
    protected List _xforms = new ArrayList();
    /**
     * Holds inverted copies of the children in reverse order, one for each entry in _xforms.
     * Running it undoes the forward chain.
     */
    protected List _unxforms = new ArrayList();

    //----------------------------------------------------------------
    public CompositeXform()
    {
    }

    //----------------------------------------------------------------
    /**
     * CompositeXform copy constructor
     */
    public CompositeXform( CompositeXform copy )
    {
        // Children are cloned below rather than shared, so changing or inverting the copy never
        // touches this composite's children.
        super( copy );
        for ( Iterator xformIter = copy._xforms.iterator();
                xformIter.hasNext(); )
        {
            _xforms.add( ( Xform ) ( ( Xform ) xformIter.next() ).clone() );
        }
        for ( Iterator unxformIter = copy._unxforms.iterator();
                unxformIter.hasNext(); )
        {
            _unxforms.add( ( Xform ) ( ( Xform ) unxformIter.next() ).clone() );
        }
    }

    //----------------------------------------------------------------
    public Point2D.Double xform( Point2D.Double srcPt, Point2D.Double dstPt )
    {
        // srcPt is never handed to a child, so it stays unchanged unless it is dstPt itself. With
        // an empty chain the result is srcPt's coordinates.
        Point2D.Double p = new Point2D.Double( srcPt.x, srcPt.y );
        for ( Iterator xformIter = _xforms.iterator(); xformIter.hasNext(); )
        {
            Xform thisXform = ( Xform ) xformIter.next();
            // Each child's output is the next child's input, in the order the children were added.
            p = thisXform.xform( p, dstPt );
        }
        // The last child may return a new point instead of filling dstPt, so its values are copied
        // back into dstPt.
        dstPt.x = p.x;
        dstPt.y = p.y;
        return dstPt;
    }

    //----------------------------------------------------------------
    public Point2D.Double unxform( Point2D.Double srcPt, Point2D.Double dstPt )
    {
        Point2D.Double p = new Point2D.Double( srcPt.x, srcPt.y );
        for ( Iterator unxformIter = _unxforms.iterator();
                unxformIter.hasNext(); )
        {
            Xform thisUnxform = ( Xform ) unxformIter.next();
            // These entries are already inverted, so their forward xform() is what undoes the
            // chain.
            p = thisUnxform.xform( p, dstPt );
        }
        dstPt.x = p.x;
        dstPt.y = p.y;
        return dstPt;
    }

    //----------------------------------------------------------------
    public void invert()
    {
        // Swapping the lists is a full inversion. The reversed inverted copies become the forward
        // chain and the original children become the undo chain.
        _span.invert();
        List temp = _xforms;
        _xforms = _unxforms;
        _unxforms = temp;
    }

    //----------------------------------------------------------------
    /**
     * Checks to see if the passed transform is the inverse of this
     * transform.  Cannot support with CompositeXform.
     * @param other Xform to compare to
     * @return Never returns; always throws UnsupportedOperationException
     */
    public boolean isInverse( Xform other )
    {
        // Always throws after logging. Callers must not reach this with a composite.
        System.out.println( "ERROR: isInverse() not implemented on CompositeXform." );
        throw new UnsupportedOperationException( "ERROR: isInverse() not implemented on CompositeXform." );
    }

    //----------------------------------------------------------------
    /**
     * Determines if all members of the composite transform are Linear.
     * If one child xform is non-linear, the composite is considered non-linear.
     * @return True if all members are linear.
     */
    public boolean isLinear()
    {
        // Only the forward children are checked, because the undo chain holds their inverses. An
        // empty composite counts as linear.
        for ( Iterator xformIter = _xforms.iterator(); xformIter.hasNext(); )
        {
            Xform xform = ( Xform ) xformIter.next();
            if ( !xform.isLinear() )
            {
                return false;
            }
        }
        return true;
    }

    //----------------------------------------------------------------
    /**
     * Adds an transform to this composite transform.  The new transform
     * is checked to make sure that its source and destination matches
     * the previous transform in the composite transform chain.
     * The new composite transform will have a source space type that
     * matches the first added transform and a destination space type that
     * matches the last transform added.
     * @param xform Transform to add to composite
     * @return True if transform added, false if not compatible
     */
    public boolean addXform( Xform xform )
    {
        int size = _xforms.size();
        // Both chains must stay the same length. On a mismatch nothing is added.
        if ( size != _unxforms.size() )
        {
            System.out.println( "ERROR: CompositeXform.addXform() has mismatched list sizes" );
            return false;
        }

        // Clone the new xform and invert it to test against the
        // unxform chain.
        Xform invertedXform = (Xform) xform.clone();
        // The inversion is done on a clone, so the caller's transform is left as it was.
        invertedXform.invert();

        // if xform chain > 0, test compatibility of new xform
        if ( size > 0 )
        {
            // get the last xform, this tells us what the current end
            // of the xform chain looks like
            Xform lastXform = ( Xform ) _xforms.get( size - 1 );

            // if the last xform is not compatible, let user know and
            // don't add the new xform.
            if ( !lastXform.isCompatible( xform ) )
            {
                System.out.println( "ERROR: CompositeXform.addXform() last xform is not compatible with the new xform" );
                System.out.println( "Last xform: " + lastXform );
                System.out.println( "New xform: " + xform );
                return false;
            }
            // The unxform chain is measured in reverse from the xform chain,
            // so if the unxform chain is not empty, check the first unxform
            // in the chain against the inverted version of the xform that
            // is to be added to the chain.  If they are not compatible,
            // disallow.
            Xform firstUnxform = (Xform) _unxforms.get(0);
            // The inverted copy goes in front of the undo chain, so its output must feed the
            // current first unxform.
            if ( !firstUnxform.isReverseCompatible( invertedXform ) )
            {
                System.out.println( "ERROR: CompositeXform.addXform() first unxform is not compatible with the new (inverted version) xform" );
                System.out.println( "First unxform: " + firstUnxform);
                System.out.println( "New (inverted version) xform: " + invertedXform);
                return false;
            }
        }

        // If the last xform relative to the incoming xform and the
        // first unxform relative to the incoming xform are compatible,
        // add the xforms into the composite transform
        _xforms.add( xform.clone() );
        // Inserting at index 0 keeps the reverse order. After adding A then B, _xforms is [A, B]
        // and _unxforms is [inverse B, inverse A]. The span is then rebuilt from the first child's
        // source and the last child's destination.
        _unxforms.add( 0, invertedXform );

        // update the span of the composite transform incase it has changed
        _span = new XformSpaceSpan(((Xform) _xforms.get(0)).getSrcSpaceType(),
                ((Xform) _xforms.get(_xforms.size()-1)).getDstSpaceType());;
        return true;
    }

    //----------------------------------------------------------------
    public boolean equals( Object o )
    {
        if ( o == this )
        {
            return true;
        }
        if ( ! ( o instanceof CompositeXform ) )
        {
            return false;
        }

        CompositeXform other = ( CompositeXform ) o;

        //
        // compare xform list
        //
        if ( this._xforms.size() != other._xforms.size() )
        {
            return false;
        }

        if ( this._unxforms.size() != other._unxforms.size() )
        {
            return false;
        }

        // Both lists are compared position by position, so the same children in a different order
        // are not equal.
        int idx = 0;
        for ( Iterator xformIter = _xforms.iterator(); xformIter.hasNext(); )
        {
            Xform thisXform = ( Xform ) xformIter.next();
            Xform thatXform = ( Xform ) other._xforms.get( idx );
            if ( !thisXform.equals( thatXform ) )
            {
                return false;
            }

            ++idx;
        }

        idx = 0;
        for ( Iterator unxformIter = _unxforms.iterator();
                unxformIter.hasNext(); )
        {
            Xform thisXform = ( Xform ) unxformIter.next();
            Xform thatXform = ( Xform ) other._unxforms.get( idx );
            if ( !thisXform.equals( thatXform ) )
            {
                return false;
            }

            ++idx;
        }

        return true;
    }

    //----------------------------------------------------------------
    public Object clone()
    {
        // A deep copy, through the copy constructor.
        return new CompositeXform( this );
    }

    //----------------------------------------------------------------
    /**
     * Returns a string description of this Object.
     * @return a description of this Object
     */
    public String toString()
    {
        String children = new String();
        for ( Iterator xformIter = _xforms.iterator(); xformIter.hasNext(); )
        {
            // Only the forward chain is listed.
            children += " : " + ( Xform ) xformIter.next();
        }

        return new String( "CompositeXform::: " + super.toString() +
                " Num Children: " + _xforms.size() +
                " Children: " + children );
    }
}
