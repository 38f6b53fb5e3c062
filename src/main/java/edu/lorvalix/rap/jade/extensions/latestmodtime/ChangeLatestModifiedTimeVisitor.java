/*
 * Carries one incident time to visited objects: each visit hands the stored time, possibly null,
 * to a target that implements LatestModifiedTimeVisitable and skips any other target. The
 * controller sets the time on each visitor it makes, and data layers get it only if they implement
 * that interface.
 */
package edu.lorvalix.rap.jade.extensions.latestmodtime;

import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.model.DataLayer;

import java.util.Date;

public class ChangeLatestModifiedTimeVisitor extends Visitor{
	private Date _incidentTime = null;

	// ================ Methods From Visitor =================================
	public void visit(Visitable v){
		if (v instanceof LatestModifiedTimeVisitable){
			((LatestModifiedTimeVisitable)v).setLatestModificationTime(_incidentTime);
		}
	}

	public void visitDataLayer(DataLayer d){
		this.visit(d);
	}

	// ======== Accessors/Mutators ==============================================
	public Date getIncidentTime() {
		return _incidentTime;
	}
	
	public void setIncidentTime(Date incidentTime){
		this._incidentTime = incidentTime;
	}
}
