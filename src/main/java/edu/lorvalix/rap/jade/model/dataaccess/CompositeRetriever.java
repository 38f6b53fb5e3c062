/*
 * A retriever that asks each child retriever in turn for the same desc and constraints and
 * collects the results, in list order, into a CompositeValueObject. The children come from the
 * nested Retriever elements in resolveXMLObjectRefs, which replaces the list. The list stays null
 * until then, so addRetriever, removal, lookup and retrieve need references resolved first.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class CompositeRetriever extends RetrieverImpl {
    private List _retrievers = null;
    
    private static final Logger _log =
        Logger.getLogger(JadeXMLizableImpl.class.getName());

    public ValueObject   retrieve(DataDesc d,
        Map constraints) throws RetrieverException {
        CompositeValueObject compositeVO = new CompositeValueObject(d);
        Iterator i = getRetrieverIterator();
        while(i.hasNext()){
            Retriever r = (Retriever)(i.next());
            // The first child that throws ends the loop, and the exception propagates with no
            // partial result returned.
            ValueObject vo = r.retrieve(d,constraints);
            compositeVO.addValueObject(vo);
        }
        return compositeVO;
    }

    public void     resolveXMLObjectRefs( Element  element,
            Map      bucket) throws Exception{
        super.resolveXMLObjectRefs(element, bucket);
        Iterator childElements = element.getChildren("Retriever").iterator();
        // A new list on each call drops any retrievers added before.
        _retrievers = new ArrayList();
        while(childElements.hasNext()){
            Retriever childRetriever = (Retriever)JadeXMLUtils.getObjectOfClass(
                    (Element)childElements.next(),
                    bucket,
                    Retriever.class,
                    element);
            addRetriever(childRetriever);
        }
    }
    
    public void addRetriever(Retriever retriever){
        _retrievers.add(retriever);
    }
    
    public boolean removeRetriever(Retriever retriever){
        return _retrievers.remove(retriever);
    }

    public Retriever getRetriever(int i){
        return (Retriever)_retrievers.get(i);
    }
    
    public Iterator getRetrieverIterator(){ return _retrievers.iterator(); }
}
