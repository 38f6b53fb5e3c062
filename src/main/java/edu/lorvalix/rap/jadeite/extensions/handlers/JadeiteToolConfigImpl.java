/*
 * Keeps a registry of tool ids, each mapped to a mouse tool and an optional button. Entries are
 * held in a LinkedHashMap, so getToolIds returns ids in the order they were first registered.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.view.tool.MouseTool;
import edu.lorvalix.rap.jadeite.appcore.JadeiteToolConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;

public class JadeiteToolConfigImpl implements JadeiteToolConfig
{
	private Map<String,ToolConfig> _toolMap;

	public JadeiteToolConfigImpl() {
		_toolMap = new LinkedHashMap<String,ToolConfig>();
	}

	/**
	 * Returns null for an id that was never registered.
	 */
	public MouseTool getTool(String toolId) {
		ToolConfig config =_toolMap.get(toolId);

		if(config == null) {
			return null;
		}
		else {
			return config._tool;
		}
	}

	public AbstractButton getButton(String toolId) {
		ToolConfig config =_toolMap.get(toolId);

		if(config == null) {
			return null;
		}
		else {
			return config._button;
		}
	}

	/**
	 * Returns the map's live key set, so later registrations show up in it.
	 */
	public Set<String> getToolIds() {
		return _toolMap.keySet();
	}

	/**
	 * Passes a null button, so this clears any button stored earlier for the same id.
	 */
	public void setTool(String toolId,MouseTool tool) {
		setToolInfo(toolId,tool,null);
	}

	public void setToolInfo(String toolId, MouseTool tool, AbstractButton button) {
		ToolConfig config = createConfigIfAbsent(toolId);
		config._tool = tool;
		config._button = button;
	}

	/**
	 * Reuses an existing entry, so registering an id again keeps its original position in the
	 * order.
	 */
	private ToolConfig createConfigIfAbsent(String toolId)
	{
		ToolConfig config = _toolMap.get(toolId);

		if(config == null) {
			config = new ToolConfig(toolId);
			_toolMap.put(toolId,config);
		}

		return config;
	}


	private class ToolConfig {
		private String _toolId;
		private AbstractButton _button;
		private MouseTool _tool;

		private ToolConfig(String toolId) {
			_toolId = toolId;
		}
	}
}
