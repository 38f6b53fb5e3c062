/*
 * Holds mouse tools by string id, each optionally paired with the button that selects it;
 * getToolIds lists the registered ids.
 */
package edu.lorvalix.rap.jadeite.appcore;

import edu.lorvalix.rap.jade.view.tool.MouseTool;

import java.util.Set;

import javax.swing.AbstractButton;

public interface JadeiteToolConfig
{
    
    public MouseTool getTool(String toolId);
    public void      setTool(String toolId, MouseTool tool);
    public void      setToolInfo(String toolId, MouseTool tool, AbstractButton toolButton);

    public AbstractButton getButton(String toolId);
    
    public Set<String>    getToolIds();

}
