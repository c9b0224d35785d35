// Stand-in part: Castor descriptor of MVDynamicArrayDescriptor,
// <MVDynamic-array-descriptor xmlns="NAMESPACE" name><attribute/>*<multi-value/>*</MVDynamic-array-descriptor>.
package com.drabenix.server.dataobjects.mv;

public class MVDynamicArrayDescriptorDescriptor extends MVDescriptorBase {

    /**
     * The namespace of the dynamic array elements: the program's server namespace (TLUtil.RDNS_URI, read
     * when the program is present, as inside the plug-in); otherwise the system property
     * stubs.tig.namespace, else a placeholder.
     */
    public static final String NAMESPACE = namespace();

    public MVDynamicArrayDescriptorDescriptor() {
        super(MVDynamicArrayDescriptor.class, "MVDynamic-array-descriptor");
        this.<MVDynamicArrayDescriptor>attribute("name", String.class, MVDynamicArrayDescriptor::getName,
            (t, v) -> t.setName((String) v));
        this.<MVDynamicArrayDescriptor>elements("attribute", MVAttribute.class, t -> t.attributes);
        this.<MVDynamicArrayDescriptor>elements("multi-value", MVMultiValues.class, t -> t.multiValues);
    }

    private static String namespace() {
        try {
            return (String) Class.forName("com.soltanor.mv.tool.utilities.TLUtil", true,
                MVDynamicArrayDescriptorDescriptor.class.getClassLoader()).getField("RDNS_URI").get(null);
        } catch (Throwable e) {
            return System.getProperty("stubs.tig.namespace", "urn:x-stand-in:tig");
        }
    }
}
