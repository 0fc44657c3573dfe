CREATE TABLE IF NOT EXISTS cert_issuer_id_tab (
    issuer_id_hash VARCHAR(40) NOT NULL PRIMARY KEY,
    hash_alogorithm VARCHAR(64),
    issuer_name_hash VARCHAR(128),
    issuer_pubkey_hash VARCHAR(128),
    createtime TIMESTAMP NULL
);

CREATE TABLE IF NOT EXISTS cert_revoke_status_tab (
    cert_sn VARCHAR(40) NOT NULL PRIMARY KEY,
    issuer_id_hash VARCHAR(40) NOT NULL,
    status INT,
    revoke_time TIMESTAMP NULL,
    revoke_reason INT,
    before_time TIMESTAMP NULL,
    end_time TIMESTAMP NULL,
    createtime TIMESTAMP NULL
);
