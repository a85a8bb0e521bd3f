// Stand-in for the signing host's module API (no registry serves it).
package kz.gov.pki.osgi.layer.api;

public interface ModuleService {

    String process(String json, String addInfo);
}
