// Stand-in for the FreeWheel AdManager SDK's SiteSectionConfiguration: the site section an ad request is for.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class SiteSectionConfiguration {

    private final String id;
    private final IConstants.IdType idType;

    public SiteSectionConfiguration(String id, IConstants.IdType idType) {
        this.id = id;
        this.idType = idType;
    }

    @Override
    public String toString() {
        return "site section " + id + " (" + idType + ")";
    }
}
