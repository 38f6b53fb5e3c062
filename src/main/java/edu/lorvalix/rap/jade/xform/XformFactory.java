package edu.lorvalix.rap.jade.xform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * XformFactory is a factory class for the creation of Xform objects. The purpose
 * of this class is mainly to reduce the complexity level in objects 
 * needing to create Xforms. The Xform factory supports creation of Composite
 * Xforms (that consist of one or more concatenated Xform objects).
 *
 * The Xform factory abstracts away compositing capabilities from client
 * objects that need to get Xforms to perform work. Clients can simply
 * specify what SpaceTypes they need to bridge and the Xform factory 
 * takes care of knowing what SpaceCoordinators to use within a given context
 * and what Xforms to fetch, and how to compose fetched Xforms needed to 
 * perform the task. Clients can make singular calls to the factory's 
 * createXform() method and the factory will do all Xform-related work 
 * that is needed to realize the full extent of client needs. This is achieved
 * by preparing, filtering, optimizing, and concatenating component Xforms
 * using interaction with SpaceCoordinator objects as necessary. When the
 * source and destination SpaceTypes of the requested span are the same, an
 * identity AffineXform is returned.
 *
 * This Xform factory provides one more level of abstraction to the use-cases, in
 * which clients can desire the creation of Xforms that are to bridge between
 * Model, View and Screen SpaceTypes. This is achieved using the less-popular
 * specialization of the createXform() method in taking supplied model and 
 * view space coordinators as well as the requested XformSpaceSpan. The 
 * process of picking apart modelCoordinator and viewCoordinator in order to 
 * meet the XformSpaceSpan is mechanical but difficult - the createXform()
 * method takes care of this by making sure that splits can be made, and 
 * splitting coordinators up when necessary, shifting off of one coordinate
 * system and onto another, and then back, if necessary, at the final bridging
 * level.
 *
 */
public class
XformFactory {

  /**
   * The Logger instance.
   */
  private static final Logger _log = Logger.getLogger(XformFactory.class.getName());

  /**
   * The singleton instance of the factory
   */
  private static XformFactory _instance = new XformFactory();

  /**
   * Returns the singleton instance of XformFactory.
   */
  public static XformFactory getInstance()
  {
    // The instance is created when the class loads. The factory keeps no per-call state, so all
    // callers can share it.
    return _instance;
  }

  // **************************************
  // CONSTRUCTORS
  // **************************************

  /**
   * disallowed default constructor.
   */
  private XformFactory()
  {
  }

  // **************************************
  // PUBLIC API
  // **************************************

  /**
   * Returns a Xform that bridges the space types in the supplied XformSpaceSpan
   * using Xforms returned by spaceCoordinator. If the supplied coordinator does 
   * not supply any Xforms for the requested span, this method returns null.
   * <br>
   * The type of Xform returned by this method will vary from CompositeXform
   * to AffineXform instances, depending on the nature of the split(s) defined
   * by the supplied XformSpaceSpan and the span of the Xforms returned by the 
   * supplied SpaceCoordinator. The factory does not merge across SpaceCoordinator
   * boundaries in any way. To merge spaces from more than one SpaceCoordinator,
   * use the specialization of createXform() that takes a modelSpaceCoordinator
   * and a viewSpaceCoordinator.
   *
   * @param   spaceCoordinator the SpaceCoordinator that supplies the Xforms
   * @param   span the XFormSpaceSpan defining the requested split
   * @return  a reference to an Xform that bridges the requested split
   */
  public Xform createXform(
    SpaceCoordinator spaceCoordinator,
    XformSpaceSpan span
  )
  {
    // Null arguments return null without printing a warning.
    if (( null == spaceCoordinator ) ||
        ( null == span ))
    {
      return null;
    }
    Xform result = null;

    // A null list from the coordinator would throw NullPointerException at isEmpty.
    List xformList = spaceCoordinator.getXforms( span );

    if ( !xformList.isEmpty() )
    {
      result = createXformFromAlignedList( xformList, span );
    }
    else
    {
      System.out.println(
        "WARNING: Supplied coordinator did not have Xforms required to bridge the span: " +
        span 
      );
    }

    return result;
  }

  /**
   * Returns a Xform that bridges the space types in the supplied XformSpaceSpan
   * using Xforms returned by the supplied modelSpaceCoordinator and viewSpaceCoordinator. 
   * When the source and destination SpaceTypes belong to different coordinators, the
   * span is split at the WORLD SpaceType and the Xforms of both coordinators are
   * composed. If there are no SpaceTypes in the supplied span that are supported by
   * utilitzation of the supplied coordinators, this method returns a null Xform.
   * <br>
   * The type of Xform returned by this method will vary from CompositeXform
   * to AffineXform instances, depending on the nature of the split(s) defined
   * by the supplied XformSpaceSpan and the spans of all Xforms returned by all 
   * supplied SpaceCoordinator(s).
   * <br>
   * @param   modelSpaceCoordinator the ModelSpaceCoordinator serving GRID and MODEL
   *          SpaceTypes
   * @param   viewSpaceCoordinator the ViewSpaceCoordinator serving VIEW and SCREEN
   *          SpaceTypes
   * @param   span the XFormSpaceSpan defining the requested split that must be satisfied
   * @return  an Xform that bridges the requested split
   */
  public Xform createXform(
    ModelSpaceCoordinator modelSpaceCoordinator, 
    ViewSpaceCoordinator viewSpaceCoordinator, 
    XformSpaceSpan span 
  )
  {
     Xform result = null;

    if ( 
      ( null != modelSpaceCoordinator ) &&
      ( null != viewSpaceCoordinator ) &&
      ( null != span ) 
    )
    {
      SpaceType srcSpaceType = span.getSrcSpaceType();
      SpaceType dstSpaceType = span.getDstSpaceType();
    
      SpaceCoordinator srcCoord = null;
      SpaceCoordinator dstCoord = null;

      // ********************************************************************
      // All error and notice cases below are simplified by early return...
      // ********************************************************************
      if ( srcSpaceType.equals( dstSpaceType ) )
      {
        // Equal source and destination need no coordinator: an identity AffineXform carrying the
        // span is returned. This test uses equals, while the checks below compare by reference. A
        // null source type throws here.
        System.out.println(
          "WARNING: Could not find proper coordinators to bridge span: " +
          span 
        );
        result = new AffineXform();
        result.setSpan( new XformSpaceSpan( srcSpaceType, dstSpaceType) );
        return result;
      }

      // Identify source coordinator first...
      if (
        ( srcSpaceType == SpaceType.GRID ) ||
        ( srcSpaceType == SpaceType.MODEL ) 
      )
      {
        srcCoord = modelSpaceCoordinator;
      }
      else if (
        ( srcSpaceType == SpaceType.VIEW ) ||
        ( srcSpaceType == SpaceType.SCREEN ) 
      )
      {
        srcCoord = viewSpaceCoordinator;
      }

      // Identify dest coordinator second...
      if (
        ( dstSpaceType == SpaceType.GRID ) ||
        ( dstSpaceType == SpaceType.MODEL ) 
      )
      {
        dstCoord = modelSpaceCoordinator;
      }
      else if (
        ( dstSpaceType == SpaceType.VIEW ) ||
        ( dstSpaceType == SpaceType.SCREEN ) 
      )
      {
        dstCoord = viewSpaceCoordinator;
      }
      else
      {
        // Only GRID, MODEL, VIEW and SCREEN destinations are bridged here. A WORLD destination
        // ends with a null result.
        System.out.println(
          "WARNING: Could not find proper coordinators to bridge span: " +
          span 
        );
        return result;
      }

      // Account for the case in which the source coordinator is non-determinate...
      if ( srcSpaceType == SpaceType.WORLD )
      {
        // WORLD can be reached from either coordinator, so the destination's coordinator alone
        // serves it. For example, WORLD to VIEW goes only to the view coordinator.
        srcCoord = dstCoord;
      }


      // Optimization case - both coordinators are the same - just forward the call...
      if ( srcCoord == dstCoord )
      {
        // Both ends belong to one coordinator, for example GRID to MODEL, so no split through
        // WORLD is needed.
        return createXform( srcCoord, span );
      }
      else
      {
        // Split into two...
        XformSpaceSpan srcSpan = new XformSpaceSpan( span.getSrcSpaceType(), SpaceType.WORLD );
        // For example, GRID to SCREEN becomes GRID to WORLD from the model coordinator, then WORLD
        // to SCREEN from the view coordinator. The two lists are appended in that order so that
        // the joint at WORLD lines up.
        XformSpaceSpan dstSpan = new XformSpaceSpan( SpaceType.WORLD, span.getDstSpaceType() );
        List srcList = srcCoord.getXforms( srcSpan );
        List dstList = dstCoord.getXforms( dstSpan );
        List xformList = new ArrayList();
        // If either half is empty, null is returned, because one side alone cannot bridge the
        // span.
        if ( srcList.size() < 1 ) {
          System.out.println("WARNING: Src Coordinator did not supply any Xforms");
          return result;
        }
        if ( dstList.size() < 1 ) {
          System.out.println("WARNING: Dst Coordinator did not supply any Xforms");
          return result;
        }
        xformList.addAll( srcList );
        xformList.addAll( dstList );
        
        // Use the composite of all coordinator Xforms to bridge whatever 
        // combination of spaces were actually exposed in the crossproduct 
        // of the supplied coordinators. If those coordinators were getting 
        // to an implicit world, merge it out - and vise versa.
        //
        // The call below ensures that:
        //  a) each Xform is a correct destination for its preceding Xform
        //  b) the first Xform has the same src space as the span
        //  c) the last Xform has the same space as the span
        // at the risk of performance degredation.
        if ( !xformList.isEmpty() )
        {
          result = createXformFromAlignedList( xformList, span );
        }
        else
        {
          System.out.println(
            "WARNING: Supplied coordinators did not have Xforms required to bridge the span: " +
            span 
          );
        }

        return result;
      }
    }
    else
    {
      // This case is logged at fine level rather than printed, unlike the other failures.
      _log.fine( "One of modelCoord, viewCoord or span was null in " +
        "XformFactory.createXform( MSC, VSC, XformSpaceSpan. Returning null Xform. " );
    }

    return result;
  }


  // **************************************
  // IMPL METHODS
  // **************************************

  /**
   * Impl method that creates a minimal-form Xform from the supplied 
   * xformList and XformSpaceSpan. This method calls off to methods
   * it uses to chop and screw a more natural version of the xformList
   * into something of a minimal form.
   */
  protected Xform createXformFromAlignedList( List xformList, XformSpaceSpan span )
  {
    // This method returns null for an empty or misaligned list. Each remaining Xform in the
    // returned result may be a coordinator-supplied instance that was changed in place.
    Xform result = null;

    // List is invalid from the get-go, no point...
    if (
      !verifyAlignedList( xformList, span )
    ) 
    {
      System.out.println(
        "ERROR: createXformFromAlignedList() bailing because verifyAlignedList() failed..."
      );
      return result;
    }

    // Collapse all shortcutable elements in the input into the shortcut elements...
    List shortcutsCollapsedList = collapseShortcuts( xformList );
    // Now re-verify...
    if (
      !verifyAlignedList( shortcutsCollapsedList, span )
    ) 
    {
      // Unlike the first check, a failed re-check only prints. The collapsed list is still used to
      // build the result.
      System.out.println(
        "ERROR: collapseShortcuts() created a bad results list" 
      );
    }

    // Collapse all collapsible linear cases...
    // Adjacent AffineXforms, including the identity Xforms produced by
    // collapseShortcuts() above, are concatenated into one.
    List linearsCollapsedList = collapseLinearCases( shortcutsCollapsedList );
    // Now re-verify...
    if (
      !verifyAlignedList( linearsCollapsedList, span )
    ) 
    {
      System.out.println(
        "ERROR: collapseLinearCases() created a bad results list" 
      );
    }

    // Several survivors are wrapped in list order. A single survivor is returned as is, so two
    // AffineXforms that concatenate into one come back as a plain AffineXform.
    if ( linearsCollapsedList.size() > 1 )
    {
      CompositeXform composite = new CompositeXform();
      Iterator i = linearsCollapsedList.iterator();
      while ( i.hasNext() )
      {
        Xform thisXform = (Xform)i.next();
        composite.addXform( thisXform );
      }
      result = composite;
    }
    else if ( linearsCollapsedList.size() == 1 )
    {
      result = (Xform)linearsCollapsedList.get(0);
    }
    else
    {
      System.out.println(
        "ERROR: No Xforms left in createXformFromAlignedList() after collapsing!!!" 
      );
    }

    return result;
  }

  /**
   * Impl method that verifies compatibility of successive Xform 
   * pairs in the xformList supplied, and also makes sure the source
   * and dest SpaceTypes of the xformlist match the supplied span's
   * proper source and dest SpaceTypes.
   */
  protected boolean verifyAlignedList( List xformList, XformSpaceSpan span )
  {
    if (
      xformList.isEmpty()
    )
    {
      // An empty list never verifies, so the caller returns null for it.
      return false;
    }

    // After the loop, prev holds the last element. The empty check above keeps it non-null for the
    // final destination test.
    Xform prev = null;
    Xform curr = null;
    // Check pairs of Xforms for compatibility...
    // (i.e. previous must produce source space type consumed by current)
    Iterator i = xformList.iterator();
    while( i.hasNext() )
    {
      curr = (Xform)i.next();
      // The first Xform is checked against the span's source. Every later one must take the
      // previous Xform's destination as its source.
      if ( null == prev )
      {
        // Bootstrap...
        if (
          curr.getSrcSpaceType() != span.getSrcSpaceType()
        )
        {
          System.out.println(
            "ERROR: First Xform src space type was incorrect!" 
          );
          return false;
        }
        else prev = curr;
      }
      else  
      {
        if ( !prev.isCompatible( curr ) )
        {
          System.out.println(
            "ERROR: Xforms were incompatible: " +
            prev + " :: " + curr 
          );
          return false;
        }
        // Ok...
        else prev = curr;
      }
    }

    // Ensure that the last xform in the list ends in the proper destination 
    // space type for this span...
    if (
      prev.getDstSpaceType() != span.getDstSpaceType()
    )
    {
      System.out.println(
        "ERROR: Last Xform dst space type was incorrect!" 
      );
      return false;
    }

    return true;
  }

  /**
   * Impl method that looks for cases in which a non-affine Xform into the
   * WORLD SpaceType is directly followed by its inverse out of the WORLD
   * SpaceType, and replaces both with identity AffineXforms carrying the
   * same spans.
   *
   * The supplied xformList is not modified; the returned list is a new
   * structure created by this method to hold the results.
   *
   * Preconditions for this method are:
   * a) each element in xformList is compatible with the preceeding element in that list
   * b) the proper source and dest SpaceTypes for this operation are respectively at the ends of the list 
   * @param   xformList the aligned list of Xforms to examine
   * @return  the list after any inverse pairs have been replaced by identity Xforms
   */
  protected List collapseShortcuts( List xformList )
  {
    // A new list is built and the input is left unmodified. Each input element yields exactly one
    // output element, so the list length and alignment are preserved.
    List results = new ArrayList();

    if ( xformList.isEmpty() )
    {
      return results;
    }
    Xform prev = null;
    Xform curr = null;
    // Walk pairs of Xforms...
    Iterator i = xformList.iterator();
    while( i.hasNext() )
    {
      curr = (Xform)i.next();
      if ( null == prev )
      {
        // Bootstrap...
        prev = curr;
      }
      else
      {
        // Check for aggressive shortcut case - if we find one,
        // set them to identity Xforms...
        if (
          ( prev.getDstSpaceType() == SpaceType.WORLD ) &&
          ( curr.getSrcSpaceType() == SpaceType.WORLD ) && 
          ( !( prev instanceof AffineXform ) && !( curr instanceof AffineXform ) ) && 
          ( curr.isInverse( prev ) )
        )
        {
          // The identities copy the original spans, so the list stays aligned.
          Xform newPrev = new AffineXform();
          newPrev.setSpan( prev.getSpan() );
          Xform newCurr = new AffineXform();
          newCurr.setSpan( curr.getSpan() );
          // Replace both with the new identity Xforms...
          prev = newPrev;
          // The replaced curr becomes prev next time round. Being affine now, it cannot start
          // another shortcut with the following element.
          curr = newCurr;
        }
        results.add( prev );
        prev = curr;
      }
    }
    // Include the last item...!
    results.add( prev );

    return results;
  }

  /**
   * Impl method that collapses runs of adjacent AffineXforms in the
   * supplied list into a single AffineXform by concatenation (e.g.
   * grid-world-model as two AffineXforms becomes one AffineXform).
   *
   * The returned list is a new structure created by this method to hold
   * the results. The first AffineXform of each run is modified in place
   * by concatenating the following ones into it.
   *
   * Preconditions for this method are:
   * a) each element in xformList is compatible with the preceeding element in that list
   * b) the proper source and dest SpaceTypes for this operation are respectively at the ends of the list 
   * @param   xformList the aligned list of Xforms to collapse
   * @return  the list after any collapsings have been done
   */
  protected List collapseLinearCases( List xformList )
  {
    // The first AffineXform of each run is concatenated into in place. If the list holds instances
    // owned by a coordinator, those instances are changed.
    List results = new ArrayList();

    if ( xformList.isEmpty() )
    {
      return results;
    }
    Xform prev = null;
    Xform curr = null;
    // Walk pairs of Xforms...
    Iterator i = xformList.iterator();
    while( i.hasNext() )
    {
      curr = (Xform)i.next();
      if ( null == prev )
      {
        // Bootstrap...
        prev = curr;
      }
      else
      {
        // Now if we have two Affines side by side, collapse them...
        if (
          ( prev instanceof AffineXform ) && 
          ( curr instanceof  AffineXform ) 
        )
        {
          ((AffineXform)prev).concat( ((AffineXform)curr) );
        }
        else
        {
          // A non-affine element ends the current run. For example, [A1, A2, N, A3] gives [A1
          // concatenated with A2, N, A3].
          results.add( prev );
          prev = curr;
        }
      }
    }
    // Include the last item...!
    results.add( prev );

    return results;
  }

}
