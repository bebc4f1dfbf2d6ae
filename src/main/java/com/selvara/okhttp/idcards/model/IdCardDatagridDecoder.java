package com.selvara.okhttp.idcards.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvara.okhttp.nanogrid.model.DatagridDecoder;

/**
 * Reply of the id-card datagrid decode calls (POST /idcards/datagriddecoders/{id} and
 * /idcards/idcardsdatagriddecoders/{id}): a datagrid decode result for one id-card record, with
 * the fields of DatagridDecoder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdCardDatagridDecoder extends DatagridDecoder {
}
