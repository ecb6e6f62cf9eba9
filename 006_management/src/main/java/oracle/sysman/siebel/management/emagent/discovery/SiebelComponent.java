/*
 * Represents one component in a component group; a component under a server-level group falls
 * back, for any parameter or attribute it lacks, to the same-named component in the same-named
 * enterprise group.
 */
package oracle.sysman.siebel.management.emagent.discovery;

public class SiebelComponent extends SiebelObject {
	
	private SiebelComponent ent_comp = null;
	/**
	 * True when the group's parent is an enterprise; such components have no fallback.
	 */
	private boolean enterpriseLevel = false;
	
	public SiebelComponent(SiebelObject parent, String name) {
		super(parent, name);
		SiebelObject grandParent = parent.getParent();
		if( grandParent instanceof SiebelEnterprise ) {
			enterpriseLevel = true;
		}
		else {
			enterpriseLevel = false;
		}
	}
	
	private SiebelComponent getEnterpriseComponent() {
		
		if( enterpriseLevel ) {
			return null;
		}
		
		// Only a found component is cached; a failed lookup leaves ent_comp null and is repeated
		// on the next call.
		if( ent_comp != null ) {
			return ent_comp;
		}
		
		SiebelObject grandParent = parent.getParent();
		
		SiebelEnterprise ent = (SiebelEnterprise)grandParent.getParent();
		
		SiebelCompGroup ent_cg = (SiebelCompGroup)(ent.getCompGroups().get(parent.getName()));
		
		if( ent_cg!= null ) {
			ent_comp = (SiebelComponent)ent_cg.getComponents().get( getName() );
		}
		
		return ent_comp;
	}
	
	
	public String getParam(String name) {
		String result = (String)getParameters().get(name);
		if( result == null && !enterpriseLevel ) {
			SiebelComponent c = getEnterpriseComponent();
			if( c != null )
			result = c.getParam(name);
		}
		return sanitize(result);
	}
	
	public String getAttribute(String name) {
		String result = (String)getAttributes().get(name);
		if( result == null && !enterpriseLevel ) {
			SiebelComponent c = getEnterpriseComponent();
			if( c != null )
			result = c.getAttribute(name);
		}
		return sanitize(result);
	}
	
	public String getRunMode() {
		return getAttribute("run mode");
	}
	
	public String getType() {
		return getAttribute("component type");
	}

	
	/**
	 * Example: a server component with no enable state inherits "enabled" from its enterprise
	 * counterpart, and it is enabled only if that counterpart, when one exists, is enabled as
	 * well.
	 */
	public boolean isEnabled() {
		
		if (!"enabled".equalsIgnoreCase(getAttribute("enable state"))) {
			return false;
		}
		
		SiebelComponent entcomp = getEnterpriseComponent();
		if( entcomp == null ) {
			return true;
		}
		
		return entcomp.isEnabled();
	}
	
	public boolean compare(SiebelComponent old) {
		return super.compare(old);
	}
}
