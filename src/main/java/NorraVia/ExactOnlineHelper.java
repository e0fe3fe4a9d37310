package NorraVia;

/**
 * Helper class to encapsulate ExactOnline specific configurations like defaults and the URLs.
 */
public class ExactOnlineHelper extends ProviderBase {
    private static final byte[] ENCODED_MARK = new byte[]{33, 114, 115, 115, 98, 117, 115};

    /**
     * Configures ExactOnline-specific default settings.
     *
     * @param settings The property pool to be configured with ExactOnline settings
     * @param connection The connection properties of the current connection
     * @param provider The provider whose date-time format is set
     * @throws ProviderException If an error occurs during processing
     */
    public static void configureDefaults(PropertyPool settings, ConnectionProperties connection, ProviderBase provider) throws ProviderException {
        // Add support for OAuth settings
        settings.set("OAuthVersion", "2.0");
        settings.set("UseEtags", "false");
        settings.set("ODataVersion", "2");

        settings.remove("authscheme");
        settings.remove("user");
        settings.remove("password");

        // Retry handling based on the rate limit reset header
        settings.set("retryHeaderTimeToWaitName", "X-RateLimit-Minutely-Reset");
        settings.set("retryHeaderTimeUnit", "UnixMilliTimeStamp");

        // Token refresh when the server reports an expired token
        settings.set("refreshTokenHeaderName", "WWW-Authenticate");
        settings.set("refreshTokenHeaderValue", "expired");

        settings.set("retrystatuscodes", "503");

        provider.setDateTimeFormat("yyyy-MM-dd'T'HH:mm:ss.fff");
    }

    /**
     * Method to return the field names of an entityset.
     *
     * @param entityset The name of the ExactOnline entity set for which to get the fields.
     * @return A string array of field names, or null for an unknown entity set.
     */
    public static String[] getEntityFields(String entityset) {
        String[] fields = null;

        if (Utils.equalsIgnoreCase(entityset, "Payments")) {
            fields = new String[]{"Account", "AccountBankAccountID", "AccountContact", "BankAccountID", "Document", "EndDate", "EntryDate", "EntryID", "GLAccount", "ID", "InvoiceDate", "InvoiceNumber", "Source", "Status", "TransactionID", "TransactionType"};
        } else if (Utils.equalsIgnoreCase(entityset, "Receivables")) {
            fields = new String[]{"EndDate", "EndToEndID", "EntryDate", "InvoiceDate", "InvoiceNumber", "Source", "Status", "TransactionType"};
        } else if (Utils.equalsIgnoreCase(entityset, "Accounts")) {
            fields = new String[]{"Accountant", "BRIN", "Classification", "Code", "Country", "EndDate", "ID", "InvoiceAccount", "IsAccountant", "IsReseller", "IsSales", "IsSupplier", "MainContact", "Modified", "Name", "Parent", "PriceList", "SearchCode", "StartDate", "Status", "Type"};
        } else if (Utils.equalsIgnoreCase(entityset, "Addresses")) {
            fields = new String[]{"Account", "Contact", "ID", "Main", "Type", "Warehouse"};
        } else if (Utils.equalsIgnoreCase(entityset, "Contacts")) {
            fields = new String[]{"Account", "ID", "IdentificationDocument", "IdentificationUser", "Person"};
        } else if (Utils.equalsIgnoreCase(entityset, "QuotationLines")) {
            fields = new String[]{"Item", "LineNumber", "QuotationID", "QuotationNumber", "VersionNumber", "VATCode"};
        } else if (Utils.equalsIgnoreCase(entityset, "Quotations")) {
            fields = new String[]{"DeliveryAccount", "DeliveryAccountContact", "DeliveryAddress", "Document", "InvoiceAccount", "InvoiceAccountContact", "Opportunity", "OrderAccount", "OrderAccountContact", "Project", "QuotationID", "QuotationNumber", "QuotationDate", "SelectionCode", "Status", "VersionNumber"};
        } else if (Utils.equalsIgnoreCase(entityset, "DocumentAttachments")) {
            fields = new String[]{"Document", "ID"};
        } else if (Utils.equalsIgnoreCase(entityset, "Documents")) {
            fields = new String[]{"Account", "Category", "Contact", "Created", "Creator", "Division", "DocumentDate", "DocumentFolder", "FinancialTransactionEntryID", "HID", "ID", "Modified", "Opportunity", "Project", "SalesInvoiceNumber", "Subject", "Type"};
        } else if (Utils.equalsIgnoreCase(entityset, "GLAccounts")) {
            fields = new String[]{"AssimilatedVATBox", "BelcotaxType", "Code", "Costcenter", "Costunit", "Created", "Creator", "ID", "Modified", "Modifier", "PrivateGLAccount", "SearchCode", "Type", "VATNonDeductibleGLAccount", "YearEndCostGLAccount", "YearEndReflectionGLAccount"};
        } else if (Utils.equalsIgnoreCase(entityset, "GLClassifications")) {
            fields = new String[]{"Code", "ID", "Name", "Parent", "TaxonomyNamespace", "Type"};
        } else if (Utils.equalsIgnoreCase(entityset, "TransactionLines")) {
            fields = new String[]{"Account", "CostCenter", "CostUnit", "Date", "Document", "EntryID", "EntryNumber", "FinancialPeriod", "FinancialYear", "GLAccount", "ID", "InvoiceNumber", "JournalCode", "Modified", "OrderNumber", "Project", "Status", "Type", "VATType", "VATCode", "YourRef"};
        } else if (Utils.equalsIgnoreCase(entityset, "Items")) {
            fields = new String[]{"Class_01", "Class_02", "Class_03", "Class_04", "Class_05", "Class_06", "Class_07", "Class_08", "Class_09", "Class_10", "Code", "EndDate", "GLCosts", "GLRevenue", "GLStock", "ID", "IsMakeItem", "IsPurchaseItem", "IsSalesItem", "IsStockItem", "IsSubcontractedItem", "ItemGroup", "NetWeightUnit", "SearchCode", "StartDate", "Unit"};
        } else if (Utils.equalsIgnoreCase(entityset, "SalesItem")) {
            fields = new String[]{"Account", "EndDate", "ID", "Item", "Price", "Quantity", "StartDate", "Unit"};
        } else if (Utils.equalsIgnoreCase(entityset, "ProjectWBS")) {
            fields = new String[]{"DefaultItem", "ID", "Modified", "Parent", "Project", "ProjectTerm", "Type"};
        } else if (Utils.equalsIgnoreCase(entityset, "SalesInvoiceLines")) {
            fields = new String[]{"CostCenter", "CostUnit", "Employee", "InvoiceID", "GLAccount", "ID", "Item", "LineNumber", "Pricelist", "Project", "Subscription", "TaxSchedule", "VATCode"};
        } else if (Utils.equalsIgnoreCase(entityset, "SalesInvoices")) {
            fields = new String[]{"Created", "DeliverTo", "DeliverToAddress", "DeliverToContactPerson", "Description", "Document", "InvoiceDate", "InvoiceID", "InvoiceNumber", "InvoiceTo", "InvoiceToContactPerson", "Journal", "Modified", "OrderedBy", "OrderedByContactPerson", "OrderNumber", "PaymentReference", "Salesperson", "SelectionCode", "Status", "TaxSchedule", "Type", "Warehouse", "YourRef"};
        } else if (Utils.equalsIgnoreCase(entityset, "GoodsDeliveries")) {
            fields = new String[]{"Document", "EntryID", "Warehouse"};
        } else if (Utils.equalsIgnoreCase(entityset, "GoodsDeliveryLines")) {
            fields = new String[]{"EntryID", "ID", "Item"};
        } else if (Utils.equalsIgnoreCase(entityset, "SalesOrderLines")) {
            fields = new String[]{"CostCenter", "CostUnit", "ID", "Item", "ItemVersion", "LineNumber", "OrderID", "OrderNumber", "Pricelist", "Project", "ShopOrder", "VATCode"};
        } else if (Utils.equalsIgnoreCase(entityset, "SalesOrders")) {
            fields = new String[]{"ApprovalStatus", "Approver", "Created", "DeliverTo", "DeliverToContactPerson", "DeliveryAddress", "DeliveryDate", "DeliveryStatus", "Description", "Document", "InvoiceStatus", "InvoiceTo", "InvoiceToContactPerson", "Modified", "OrderDate", "OrderedBy", "OrderedByContactPerson", "OrderID", "OrderNumber", "PaymentReference", "Salesperson", "SelectionCode", "ShippingMethod", "Status", "TaxSchedule", "WarehouseID", "YourRef"};
        } else if (Utils.equalsIgnoreCase(entityset, "SalesItemPrices")) {
            fields = new String[]{"Account", "ID", "EndDate", "Item", "StartDate", "Unit"};
        }

        return fields;
    }

    /**
     * Method used to build the APIUrl
     *
     * @param path String containing the 'path' to directly access a resource
     * @param beta boolean to set whether to use the BETA API
     * @param caller connection used to retrieve the connection properties
     * @param responsePool PropertyPool containing information used to build the URL
     * @param division Allows the explicit setting of the Division to use if we have to automatically build the services url
     * @return the service URL
     * @throws ProviderException
     */
    public static String buildServiceUrl(String path, boolean beta, ProviderConnection caller, PropertyPool responsePool, String division) throws ProviderException {
        String region = ((ConnectionProperties)caller.getObject("connection")).get("Region");

        // a custom url overrides the regional default
        String url = ((ConnectionProperties)caller.getObject("connection")).get("url");
        String apiversion = getApiVersionPath(caller);
        // A null or empty division falls back to the resolved default, and that can cost a request
        // for the current division.
        division = Utils.isNullOrEmpty(division) ? resolveDivisionDefault(caller, responsePool) : division;
        if (Utils.isNullOrEmpty(url)) {
            url = "https://start.exactonline." + getCountryDomain(region) + apiversion + (beta ? "beta/" : "") + division + path;
        } else {
            // A custom url is used as given, so a trailing slash on it produces a double slash,
            // because the version path starts with one.
            url = url + apiversion + (beta ? "beta/" : "") + division + path;
        }

        return url;
    }

    /**
     * Method used to build the APIUrl
     *
     * @param path String containing the 'path' to directly access a resource
     * @param beta boolean to set whether to use the BETA API (not used here)
     * @param caller connection used to retrieve the connection properties
     * @param service String containing the service name
     * @param responsePool PropertyPool containing information used to build the URL
     * @param division Allows the explicit setting of the Division to use if we have to automatically build the services url
     * @return the division URL
     * @throws ProviderException
     */
    public static String buildDivisionUrl(String path, boolean beta, ProviderConnection caller, String service, PropertyPool responsePool, String division) throws ProviderException {
        //Get the correct URL based on the region configured
        String region = ((ConnectionProperties)caller.getObject("connection")).get("Region");
        String url = ((ConnectionProperties)caller.getObject("connection")).get("url");
        // Unlike buildServiceUrl, the fallback is taken only when division equals ExactOnline in
        // any case. Null or empty values are kept as given.
        division = !Utils.equalsIgnoreCase(division, "ExactOnline") ? division : resolveDivisionDefault(caller, responsePool);
        String apiversion = getApiVersionPath(caller);
        if (Utils.isNullOrEmpty(url)) {
            url = "https://start.exactonline." + getCountryDomain(region) + apiversion + division + path + service;
        } else {
            url = url + apiversion + division + path + service;
        }

        return url;
    }

    /**
     * Overload of the resolveDivision function to use the current "best division".
     * @param caller
     * @param responsePool
     * @return String containing the division identifier
     * @throws ProviderException
     */
    public static String resolveDivisionDefault(ProviderConnection caller, PropertyPool responsePool) throws ProviderException {
        return resolveDivision(caller, responsePool, null);
    }

    /**
     * Retrieve which division needs to be used when accessing ExactOnline.
     *
     * @param caller connection used to retrieve the connection properties
     * @param responsePool PropertyPool containing information used to build the URL
     * @param overrideDivision Allows the explicit setting of the division to use if we have to automatically build the services url
     * @return String containing the division identifier
     * @throws ProviderException
     */
    public static String resolveDivision(ProviderConnection caller, PropertyPool responsePool, String overrideDivision) throws ProviderException {
        //If we can override, then skip the lookup.
        //If we cannot override, then we should find out which division to use
        ConnectionProperties vConnProps = (ConnectionProperties)caller.getObject("connection");
        // The token is checked before the override, so even an explicit division fails when no
        // access token is present.
        String oauth = responsePool.get("OAuthAccessToken");
        if (Utils.isNullOrEmpty(oauth)) {
            throw ErrorFactory.createError(327683, "OAuthAccessToken is required when InitiateOAuth is set to OFF.", new Object[0]);
        } else if (!Utils.isNullOrEmpty(overrideDivision)) {
            //if we explicitly are providing an exact division, then return it
            return overrideDivision;
        } else {

            // Obtain the connection division and the cached division
            String configured = vConnProps.get("Division");
            String division = vConnProps.get("_division");

            String apiversion = getApiVersionPath(caller);

            //if we have a division configured, and it is not "All", then we can return it
            if (!Utils.isNullOrEmpty(configured) && !Utils.equalsIgnoreCase(configured, "All")) {
                // A configured Division wins over the cached one. The value All counts as unset
                // for both, so it leads to the lookup below.
                return configured;
            } else if (!Utils.isNullOrEmpty(division) && !Utils.equalsIgnoreCase(division, "All")) {
                //if we have a cached division then return that division
                return division;
            }

            //if we don't have a cached value then we should run a request
            String region = vConnProps.get("Region");

            //Build a requestpool used to get the current division
            PropertyPool requestPool = caller.newPropertyPool();
            // The lookup gets its own pool seeded from responsePool, so url, entityset and select
            // are set only on requestPool and responsePool keeps its values.
            Utils.copyProperties(responsePool, requestPool, false);
            requestPool.set("urltype", "search");

            // The URL has no division segment, since the division is what is being looked up.
            requestPool.set("url", getBaseUrl(caller, region) + apiversion + "current/");
            requestPool.set("entityset", "Me");
            requestPool.set("select", "CurrentDivision");
            requestPool.set("OAuthVersion", "2.0");

            PropertyPool[] response = new PropertyPool[0];
            try {
                response = caller.execute(new SearchOperation(), requestPool);
            } catch (ProviderException e) {
                // A 401 resets the connection properties, so the next request logs in again, and
                // is rethrown like any other provider error.
                handleUnauthorized(vConnProps, e);
                throw e;
            }
            division = response.length > 0 ? response[0].get("CurrentDivision") : null;

            // fall back to the content_properties form of the field
            if (Utils.isNullOrEmpty(division)) {
                division = response.length > 0 ? response[0].get("content_properties_currentdivision") : null;
            }
            if (Utils.isNullOrEmpty(division)) {
                throw ErrorFactory.createError(327683, "Unable to retrieve the current Division. Please specify the Division's code in your connection settings.", new Object[0]);
            }

            // Caching on the connection properties lets later calls with no usable Division return
            // at the _division check without another request.
            vConnProps.set("_division", division);

            return division;
        }
    }

    /**
     * region must be non-null. Matching is exact and case-sensitive, and any other name, including
     * United States, maps to com; for example Belgium gives be.
     */
    public static String getCountryDomain(String region) {
        String countryCode = "";

        if (region.equals("United Kingdom")) {
            countryCode = "co.uk";
        } else if (region.equals("The Netherlands")) {
            countryCode = "nl";
        } else if (region.equals("Belgium")) {
            countryCode = "be";
        } else if (region.equals("Germany")) {
            countryCode = "de";
        } else if (region.equals("Spain")) {
            countryCode = "es";
        } else if (region.equals("France")) {
            countryCode = "fr";
        } else {
            countryCode = "com";
        }

        return countryCode;
    }

    /**
     * Method that builds the API path for API requests based on API version and Divisions.
     *
     * @param caller connection used to retrieve the connection properties
     * @param region the region to build the domain of the API off of
     * @param divId    The division id of the division, may be empty
     * @param path      the resource path appended at the end
     * @return String containing the path to access the API
     */
    protected static String buildPath(ProviderConnection caller, String region, String divId, String path) throws ProviderException {
        String retval = "";

        String version = getApiVersionPath(caller);

        retval = getBaseUrl(caller, region) + version;

        // An empty divId gives base, version and path only. Example: divId 42 and path
        // /hrm/Departments give base + /api/v1/42/hrm/Departments.
        if (Utils.isNullOrEmpty(divId)) {
            retval += path;
        } else {
            retval += divId + path;
        }

        return retval;
    }

    protected static String getApiVersionPath(ProviderConnection caller) throws ProviderException {
        //Figure out the api version path segment
        ConnectionProperties vConnProps = (ConnectionProperties)caller.getObject("connection");
        String version = vConnProps.get("version");
        // The result always starts and ends with a slash: version v2 gives /api/v2/, and none
        // gives /api/v1/.
        version = Utils.isNullOrEmpty(version) ? "/api/v1/" : "/api/" + version + "/";

        return version;
    }

    protected static String getBaseUrl(ProviderConnection caller, String region) throws ProviderException {
        ConnectionProperties vConnProps = (ConnectionProperties)caller.getObject("connection");
        String url = vConnProps.get("url");
        // Same custom-url override as the build methods. No trailing slash is added to either
        // form.
        url = Utils.isNullOrEmpty(url) ? "https://start.exactonline." + getCountryDomain(region) : url;
        return url;
    }

    protected static String getTimeZone(String country) {
        // country must be non-null and unmatched names get UTC. Unlike getCountryDomain, these
        // comparisons ignore case.
        String tz = "UTC";
        if (country.equalsIgnoreCase("United States")) {
            tz = "America/Chicago";
        } else if (country.equalsIgnoreCase("Germany") || country.equalsIgnoreCase("The Netherlands") || country.equalsIgnoreCase("Belgium") || country.equalsIgnoreCase("France") || country.equalsIgnoreCase("Spain")) {
            tz = "Europe/Berlin";
        } else if (country.equalsIgnoreCase("United Kingdom")) {
            tz = "Europe/London";
        }

        return tz;
    }

    protected static String getRegion(ConnectionProperties vConnProps) {
        String region = vConnProps.get("region");
        // A missing region defaults to United States, which getCountryDomain maps to com.
        return Utils.isNullOrEmpty(region) ? "United States" : region;
    }

    /**
     * Method for handling 401 unauthorized responses.
     *
     * @param vConnProps a connection properties object, reset on an unauthorized response.
     * @param ex A ProviderException originally caught when a request fails.
     * @throws ProviderException the passed exception if it is not an unauthorized response.
     */
    protected static void handleUnauthorized(ConnectionProperties vConnProps, ProviderException ex) throws ProviderException {
        //If we receive a 401 unauthorized response, the connection properties are reset
        if (Utils.isInstanceOf(ex, HttpStatusException.class) && Utils.contains(Utils.getMessage(ex), "401 Unauthorized", true)) {
            vConnProps.reset();
        } else {
            throw ex;
        }
    }
}
