package edu.lorvalix.rap.jade.model.dataaccess;

public class ResolutionFromUrlDataDescNameFormatter extends DescNameFormatter  {

    public ResolutionFromUrlDataDescNameFormatter() {}

    /**
     * This method is invoked with a newly created DataDesc in order to set its
     * display name.
     *
     * @param desc the DataDesc to format the name for.
     */
    public void formatDescName(DataDesc desc) {
        if (!(desc instanceof UrlDataDesc)) {
            return;
        }
        UrlDataDesc urlDesc = (UrlDataDesc) desc;
        // Lower-cased so "KM" also matches. The digits are unaffected.
        String urlString = urlDesc.getUrlString().toLowerCase();
        // Only the first "km" in the URL is considered.
        int kmIndex = urlString.indexOf("km");
        if (kmIndex < 0) {
            return;
        }
        int currIndex;
        // Walks left over the digits directly before "km". For "data_4km.nc" this yields "4",
        // giving "4 KM Resolution".
        for (currIndex = kmIndex; (currIndex - 1) >= 0; currIndex--) {
            char candidateDigit = urlString.charAt(currIndex - 1);
            if (!Character.isDigit(candidateDigit)) {
                break;
            }
        }
        // No digit before "km" leaves the display name unchanged.
        if (currIndex != kmIndex) {
            String numKmString = urlString.substring(currIndex, kmIndex);
            urlDesc.setDisplayDesc(numKmString + " KM Resolution");
        }
    }
}
